/*
 * Wraps android.util.Log with one gate: a call writes only when its enabled flag is true or
 * ASUSWebstorage.isDebuggable is set, so release builds stay quiet unless a call site opts in.
 * Messages pass through String.valueOf, so a null message logs as the text "null" instead of
 * failing.
 */
package com.zallenor.asuswebstorage.utility;

import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;

/**
 * Log output. A line is written when the caller enables it or the app is a debuggable build.
 */
public class Logger {

    /**
     * Shared by every level; the enabled flag can only add output, never suppress it in a
     * debuggable build.
     */
    private static boolean on(boolean enabled) {
        return enabled || ASUSWebstorage.isDebuggable;
    }

    public static void debug(boolean enabled, String tag, String msg, Throwable t) {
        if (on(enabled)) Log.d(tag, String.valueOf(msg), t);
    }

    public static void info(boolean enabled, String tag, String msg, Throwable t) {
        if (on(enabled)) Log.i(tag, String.valueOf(msg), t);
    }

    public static void warn(boolean enabled, String tag, String msg, Throwable t) {
        if (on(enabled)) Log.w(tag, String.valueOf(msg), t);
    }

    public static void error(boolean enabled, String tag, String msg, Throwable t) {
        if (on(enabled)) Log.e(tag, String.valueOf(msg), t);
    }

    public static void info(boolean enabled, String tag, String msg) { info(enabled, tag, msg, null); }

    public static void error(boolean enabled, String tag, String msg) { error(enabled, tag, msg, null); }

    /**
     * Writes at verbose level; like debug and warn it has no overload without the Throwable, so
     * callers pass null.
     */
    public static void log(boolean enabled, String tag, String msg, Throwable t) {
        if (on(enabled)) Log.v(tag, String.valueOf(msg), t);
    }
}
