/*
 * Writes error lines to Android's log, under the SDK's fixed tag or under one the caller passes.
 */
package com.solrivia.mobile.legacy;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "Solrivia";

    private LogUtil() {
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
