package com.privonor.android.mobile;

import android.util.Log;

final class Logger {
    static final String TAG = "PrivonorMobileSDK";

    static final boolean ALLOW_DEBUG_LEVEL = true;

    static final boolean FORCE_VERBOSE = true;

    /**
     * volatile so that a level set by init on one thread is seen by logging calls on other
     * threads. Starts at ERROR until init replaces it.
     */
    private static volatile LogLevel logLevel = LogLevel.ERROR;


    /**
     * The argument is stored as is. Nothing here rejects null.
     */
    public static void init(final LogLevel logLevel) {
        Logger.logLevel = logLevel;
    }


    public static void warn(String message) {
        if (isAllowed(LogLevel.WARN)) {
            Log.w(TAG, message);
        }
    }

    public static void error(String message) {
        error(message, null);
    }

    /**
     * A null throwable selects the two-argument Log.e, so no stack trace is printed.
     */
    public static void error(String message, Throwable throwable) {
        if (isAllowed(LogLevel.ERROR)) {
            if (throwable != null) {
                Log.e(TAG, message, throwable);
            } else {
                Log.e(TAG, message);
            }
        }
    }

    /**
     * A null throwable in the Error is handled by error(String, Throwable).
     */
    public static void error(final Error error) {
        Logger.error(error.message, error.throwable);
    }

    /**
     * Writes at error priority, but is gated by the DEBUG level rather than the ERROR level.
     */
    public static void errorD(String message, Throwable throwable) {
        if (isAllowed(LogLevel.DEBUG)) {
            Logger.error(message, throwable);
        }
    }

    public static void errorD(String message) {
        Logger.errorD(message, null);
    }

    public static void errorD(final Error error) {
        Logger.errorD(error.message, error.throwable);
    }

    public static void debug(String message) {
        debug(message, null);
    }

    public static void debug(String message, Throwable throwable) {
        if (isAllowed(LogLevel.DEBUG)) {
            if (throwable != null) {
                Log.d(TAG, message, throwable);
            } else {
                Log.d(TAG, message);
            }
        }
    }

    public static void debug(final Error error) {
        Logger.debug(error.message, error.throwable);
    }

    public static void info(String message) {
        if (isAllowed(LogLevel.INFO)) {
            Log.i(TAG, message);
        }
    }

    public static void verbose(String message) {
        if (isAllowed(LogLevel.VERBOSE)) {
            Log.v(TAG, message);
        }
    }


    public static boolean isAllowed(LogLevel logLevel) {
        return true;
    }
}
