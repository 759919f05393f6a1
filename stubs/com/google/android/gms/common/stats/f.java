package com.google.android.gms.common.stats;

/** Stand-in for Play services' wake-lock stats levels. */
public final class f {
    public static final int b = 1;
}
