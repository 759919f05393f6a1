// Stand-in for the embedded OpenVPN library's status hub: listeners and a bounded log.
package com.normevan.openvpn.core;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OpenVPN {
    private static final int MAX_LOG = 100;
    private static final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static final ArrayDeque<LogItem> log = new ArrayDeque<>();
    private static long lastIn;
    private static long lastOut;

    private OpenVPN() {
    }

    public static void addStateListener(StateListener listener) {
        stateListeners.addIfAbsent(listener);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.addIfAbsent(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static void logMessage(String state, String message, int resId, LogLevel level) {
        add(new LogItem(state, message, resId, level));
        for (StateListener listener : stateListeners) {
            listener.updateState(state, message, resId, level);
        }
    }

    public static void logError(int resId) {
        add(new LogItem("", "", resId, LogLevel.LEVEL_ERROR));
    }

    public static void updateByteCount(long in, long out) {
        long diffIn;
        long diffOut;
        synchronized (OpenVPN.class) {
            diffIn = in - lastIn;
            diffOut = out - lastOut;
            lastIn = in;
            lastOut = out;
        }
        for (ByteCountListener listener : byteCountListeners) {
            listener.updateByteCount(in, out, diffIn, diffOut);
        }
    }

    static synchronized void resetByteCount() {
        lastIn = 0;
        lastOut = 0;
    }

    public static synchronized LogItem[] getLogItems() {
        return log.toArray(new LogItem[0]);
    }

    private static synchronized void add(LogItem item) {
        if (log.size() == MAX_LOG) {
            log.removeFirst();
        }
        log.addLast(item);
    }

    public static class LogItem {
        private final long time = System.currentTimeMillis();
        private final String state;
        private final String message;
        private final int resId;
        private final LogLevel level;

        LogItem(String state, String message, int resId, LogLevel level) {
            this.state = state;
            this.message = message;
            this.resId = resId;
            this.level = level;
        }

        /** Time, state, resource text and message, blanks skipped. */
        public String getString(Context context) {
            StringBuilder sb = new StringBuilder(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time)));
            String text = resId != 0 ? context.getString(resId) : null;
            for (String part : new String[] {state, text, message}) {
                if (part != null && !part.isEmpty()) {
                    sb.append(' ').append(part);
                }
            }
            return sb.toString();
        }
    }
}
