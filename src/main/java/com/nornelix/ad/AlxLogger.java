package com.nornelix.ad;

import com.nornelix.base.AlxLogLevel;

/**
 * The log under the names the activities use; it writes through {@link AlxLog}.
 */
public final class AlxLogger {

    private AlxLogger() {
    }

    public static void error(AlxLogLevel level, String tag, String msg) {
        AlxLog.error(level, tag, msg);
    }

    public static void mark(AlxLogLevel level, String tag, String msg) {
        AlxLog.info(level, tag, msg);
    }

    public static void debug(AlxLogLevel level, String tag, String msg) {
        AlxLog.debug(level, tag, msg);
    }
}
