// Stand-in for Play services' preconditions: a null check that returns its argument.
package com.google.android.gms.common.internal;

public final class b {
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
