// Stand-in for the timestamp helper: the current time as "yyyy-MM-dd HH:mm:ss".
package com.time.format.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimestampFormatter {
    public static String format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
