/*
 * Names the five log priorities, maps each to its android.util.Log constant, and parses a level
 * from text, returning an Either whose left holds the error and whose right holds the level.
 */
package com.privonor.android.mobile;

import android.util.Log;

import java.util.Locale;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR;

    public int toLevel() {
        switch (this) {
            case VERBOSE:
                return Log.VERBOSE;
            case DEBUG:
                return Log.DEBUG;
            case INFO:
                return Log.INFO;
            case WARN:
                return Log.WARN;
            // The default label shares the ERROR branch, so any constant not matched above maps to
            // Log.ERROR.
            default:
            case ERROR:
                return Log.ERROR;
        }
    }

    public static Either<Error, LogLevel> parse(final String targetValue) {
        // A null argument throws NullPointerException here, and surrounding spaces are dropped
        // before matching.
        final String trimmedTargetValue = targetValue.trim();
        if (trimmedTargetValue.isEmpty()) {
            return Either.left(Error.forMessage("Failed to parse LogLevel due to the string being empty."));
        }

        // Locale.ROOT keeps case folding independent of the device locale; for example "  Warn "
        // becomes "warn" and yields WARN.
        final String preparedTargetValue = trimmedTargetValue.toLowerCase(Locale.ROOT);

        final LogLevel logLevel;
        switch (preparedTargetValue) {
            default:
                logLevel = null;
                break;
            case "verbose":
                logLevel = VERBOSE;
                break;
            case "debug":
                logLevel = DEBUG;
                break;
            case "info":
                logLevel = INFO;
                break;
            case "warn":
                logLevel = WARN;
                break;
            case "error":
                logLevel = ERROR;
                break;
        }

        if (logLevel != null) {
            return Either.right(logLevel);
        } else {
            // The message quotes the trimmed input in its original case.
            return Either.left(Error.forMessage(String.format("Wrong LogLevel '%s'", trimmedTargetValue)));
        }
    }
}
