package com.nornelix.ad;

import android.util.Log;

import com.nornelix.base.AlxLogLevel;

/**
 * The SDK's log: each line goes to logcat under its tag, prefixed with its level.
 */
public final class AlxLog {

    private AlxLog() {
    }

    public static void debug(AlxLogLevel level, String tag, String msg) {
        Log.println(Log.DEBUG, tag, level + ": " + msg);
    }

    public static void info(AlxLogLevel level, String tag, String msg) {
        Log.println(Log.INFO, tag, level + ": " + msg);
    }

    public static void error(AlxLogLevel level, String tag, String msg) {
        Log.println(Log.ERROR, tag, level + ": " + msg);
    }

    public static void exception(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
