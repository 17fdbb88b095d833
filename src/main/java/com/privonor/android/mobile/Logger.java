/*
 * Writes SDK messages to the Android log under one tag, offering level-named methods that take a
 * plain message, an Error, or a format with arguments. Each write first asks isAllowed with its
 * level, and the methods ending in D are checked at the DEBUG level but write at warn or error
 * priority. Format variants build the text through format and then delegate to the plain-message
 * overloads.
 */
package com.privonor.android.mobile;

import android.util.Log;

final class Logger {
    static final String TAG = "PrivonorMobileSDK";

    static final boolean ALLOW_DEBUG_LEVEL = true;

    static final boolean FORCE_VERBOSE = true;

    /**
     * Set by init; volatile so a level set on one thread is seen by logging calls on others.
     */
    private static volatile LogLevel logLevel = LogLevel.ERROR;


    public static void init(final LogLevel logLevel) {
        Logger.logLevel = logLevel;
    }


    public static void warn(String message) {
        if (isAllowed(LogLevel.WARN)) {
            Log.w(TAG, message);
        }
    }

    public static void error(String message) {
        // The Throwable cast is needed because a bare null would fit both error(String, Throwable)
        // and error(String, Object...), making the call ambiguous.
        error(message, (Throwable) null);
    }

    public static void error(String message, Throwable throwable) {
        if (isAllowed(LogLevel.ERROR)) {
            if (throwable != null) {
                Log.e(TAG, message, throwable);
            } else {
                Log.e(TAG, message);
            }
        }
    }

    public static void error(final Error error) {
        // Passes the Error's message and throwable; a null throwable logs the message alone.
        Logger.error(error.message, error.throwable);
    }

    /**
     * Checks DEBUG here, then error applies its own ERROR check, so both must pass before anything
     * is written.
     */
    public static void errorD(String message, Throwable throwable) {
        if (isAllowed(LogLevel.DEBUG)) {
            Logger.error(message, throwable);
        }
    }

    public static void errorD(String message) {
        Logger.errorD(message, (Throwable) null);
    }

    public static void errorD(final Error error) {
        Logger.errorD(error.message, error.throwable);
    }

    public static void debug(String message) {
        debug(message, (Throwable) null);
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


    public static void warn(String format, Object... args) {
        warn(format(format, args));
    }

    public static void warn(Throwable throwable, String format, Object... args) {
        if (isAllowed(LogLevel.WARN)) {
            Log.w(TAG, format(format, args), throwable);
        }
    }

    /**
     * Writes at warn priority, gated by the DEBUG level like errorD.
     */
    public static void warnD(String format, Object... args) {
        if (isAllowed(LogLevel.DEBUG)) {
            warn(format(format, args));
        }
    }

    public static void error(String format, Object... args) {
        error(format(format, args), (Throwable) null);
    }

    public static void error(Throwable throwable, String format, Object... args) {
        error(format(format, args), throwable);
    }

    public static void errorD(String format, Object... args) {
        errorD(format(format, args), (Throwable) null);
    }

    public static void debug(String format, Object... args) {
        debug(format(format, args), (Throwable) null);
    }

    public static void debug(Throwable throwable, String format, Object... args) {
        debug(format(format, args), throwable);
    }

    public static void info(String format, Object... args) {
        info(format(format, args));
    }

    public static void verbose(String format, Object... args) {
        verbose(format(format, args));
    }

    /**
     * Formats only when arguments are given; a format that doesn't fit its arguments is logged
     * as given, followed by the arguments.
     */
    private static String format(String format, Object... args) {
        // With no arguments the text is returned unformatted, so a literal percent sign in a plain
        // message is kept.
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(java.util.Locale.getDefault(), format, args);
        } catch (java.util.IllegalFormatException e) {
            // For example format("%d items", "x") fails the conversion and yields "%d items [x]".
            return format + " " + java.util.Arrays.toString(args);
        }
    }

    /**
     * Every write is gated by this check; as written it returns true for each level, so messages
     * are written regardless of the level given to init.
     */
    public static boolean isAllowed(LogLevel logLevel) {
        return true;
    }
}
