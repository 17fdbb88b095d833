/*
 * Thin wrappers that write to logcat at debug, info and error levels.
 */
package com.mintegral.msdk.base.utils;

import android.util.Log;

/**
 * The SDK's log to logcat: details, messages and errors.
 */
public final class SdkLog {

    private SdkLog() {
    }

    public static void logDetail(String tag, String msg) {
        // A null message is logged as the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void logMessage(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
