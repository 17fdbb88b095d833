package com.nornelix.internal;

import com.nornelix.ad.AlxLog;
import com.nornelix.base.AlxLogLevel;

/**
 * The log as the internal tasks call it; it writes through {@link AlxLog}.
 */
public final class AlxLogger {

    private AlxLogger() {
    }

    public static void log(AlxLogLevel level, String tag, String msg) {
        AlxLog.info(level, tag, msg);
    }
}
