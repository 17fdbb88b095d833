package com.nornelix.ad;

/**
 * Records an unexpected failure with its stack trace.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(Throwable e) {
        AlxLog.exception("AlxErrorReporter", e);
    }
}
