package com.nornelix.ad;

import com.nornelix.base.AlxLogLevel;

/**
 * Logs a caught exception after a prefix that names the step where it happened.
 */
public final class ExceptionLogger {

    private ExceptionLogger() {
    }

    public static void log(Exception e, StringBuilder prefix, AlxLogLevel level, String tag) {
        AlxLog.error(level, tag, prefix.append(e.getMessage()).toString());
    }
}
