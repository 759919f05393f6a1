// Stand-in for Play services' named setting: a key with its default value.
package com.google.android.gms.c;

public class nl {
    private final String key;
    private final Object defaultValue;

    private nl(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public static nl a(String key, Object defaultValue) {
        return new nl(key, defaultValue);
    }
}
