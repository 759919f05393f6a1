/*
 * Creates two static nl values from settings keys when the class loads, each with default 100.
 */
package com.google.android.gms.common.stats;

import com.google.android.gms.c.nl;

public final class c {
    public static nl a;
    public static nl b;
    
    static {
        a = nl.a("gms:common:stats:max_num_of_events", Integer.valueOf(100));
        b = nl.a("gms:common:stats:max_chunk_size", Integer.valueOf(100));
    }
}
