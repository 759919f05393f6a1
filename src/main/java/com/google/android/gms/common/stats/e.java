/*
 * Creates two static nl values when the class loads: one keyed with default f.b, one with long
 * default 600000.
 */
package com.google.android.gms.common.stats;

import com.google.android.gms.c.nl;

public final class e {
    public static nl a;
    public static nl b;
    
    static {
        a = nl.a("gms:common:stats:wakeLocks:level", Integer.valueOf(f.b));
        b = nl.a("gms:common:stats:wakelocks:time_out_duration", Long.valueOf(600000L));
    }
}
