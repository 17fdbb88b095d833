package com.vallania.sdk.ads.banner;

import android.util.Log;

/**
 * Builds log lines from a prefix and a caught exception.
 */
public final class LogMessageBuilder {

    private LogMessageBuilder() {
    }

    /**
     * The prefix followed by the exception and its stack trace; a null exception leaves the prefix.
     */
    public static String build(String prefix, Throwable e) {
        if (e == null) {
            return prefix;
        }
        return prefix + e + "\n" + Log.getStackTraceString(e);
    }
}
