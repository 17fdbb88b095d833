/*
 * Writes developer log lines to logcat, gated on the same VallaniaLog.enabled flag as the SDK log.
 */
package com.vallania.sdk.base.common.logging.log;

import android.util.Log;

import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * Developer log lines, written while the SDK log is on.
 */
public final class DeveloperLog {

    private DeveloperLog() {
    }

    public static void LogD(String tag, String msg) {
        if (VallaniaLog.enabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * Errors use the SDK tag, unlike LogD, which takes the caller's tag.
     */
    public static void LogE(String msg, Throwable t) {
        if (VallaniaLog.enabled) {
            Log.e(VallaniaLog.TAG, msg, t);
        }
    }
}
