// Stand-in for Play services' wake-lock stats levels.
package com.google.android.gms.common.stats;

public final class f {
    public static final int b = 1;
}
