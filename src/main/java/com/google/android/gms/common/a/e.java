/*
 * Wraps fixed inputs as read-only collections: a one-element list, an empty or singleton map, or a
 * map built from parallel key and value arrays after their lengths are checked.
 */
package com.google.android.gms.common.a;

import android.support.v4.util.ArrayMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class e {
    public static List a( Object o) {
        return Collections.singletonList(o);
    }
    
    public static Map a() {
        return Collections.emptyMap();
    }
    
    public static Map a( final Object o, final Object o2) {
        return Collections.singletonMap(o, o2);
    }
    
    /**
     * Pairs array[i] with array2[i]; keys {"x","y"} with values {1,2} give x to 1 and y to 2. A
     * repeated key keeps its last value, and every result rejects put with
     * UnsupportedOperationException.
     */
    public static Map a( final Object[] array,  final Object[] array2) {
        b(array, array2);
        final int length = array.length;
        Map map;
        switch (length) {
            case 0: {
                map = a();
                break;
            }
            case 1: {
                map = a(array[0], array2[0]);
                break;
            }
            default: {
                Map m;
                // small maps use the memory-friendlier ArrayMap
                if (length <= 32) {
                    m = new ArrayMap(length);
                }
                else {
                    m = new HashMap(length, 1.0f);
                }
                for (int i = 0; i < length; ++i) {
                    m.put(array[i], array2[i]);
                }
                map = Collections.unmodifiableMap((Map<?, ?>)m);
                break;
            }
        }
        return map;
    }
    
    /**
     * Throws before any map is built; lengths 3 and 2 give a message ending "3 != 2".
     */
    private static void b( final Object[] array,  final Object[] array2) {
        if (array.length == array2.length) {
            return;
        }
        final int length = array.length;
        final int length2 = array2.length;
        throw new IllegalArgumentException("Key and values array lengths not equal: " + length + " != " + length2);
    }
}
