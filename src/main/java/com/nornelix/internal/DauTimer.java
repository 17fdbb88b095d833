package com.nornelix.internal;

import android.content.Context;

import com.nornelix.base.AlxLogLevel;

/**
 * Time stamps of daily-activity events (10005 is a banner fill).
 */
public final class DauTimer {

    private DauTimer() {
    }

    /** The current time in milliseconds, as stored for the event with this code. */
    public static String currentTime(Context context, int eventCode) {
        String time = String.valueOf(System.currentTimeMillis());
        AlxLogger.log(AlxLogLevel.MARK, "AlxDRP", "event " + eventCode + " at " + time);
        return time;
    }
}
