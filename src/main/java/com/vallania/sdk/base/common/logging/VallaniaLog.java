package com.vallania.sdk.base.common.logging;

import android.os.SystemClock;
import android.util.Log;

/**
 * The SDK's log. Lines go to logcat under the tag "Vallania" while {@link #enabled} is set.
 */
public final class VallaniaLog {

    public enum AdLogEvent {
        CUSTOM, CUSTOM_WITH_THROWABLE
    }

    public static final String TAG = "Vallania";
    public static volatile boolean enabled = true;
    /** Start of the step timer; set by step 16, the cache check that opens a load. */
    public static volatile long durationStart;

    private VallaniaLog() {
    }

    public static void log(AdLogEvent event, String msg) {
        log(TAG, event, msg);
    }

    public static void log(AdLogEvent event, String msg, Throwable t) {
        if (enabled) {
            Log.w(TAG, msg, t);
        }
    }

    public static void log(String tag, AdLogEvent event, String msg) {
        if (!enabled) {
            return;
        }
        if (event == AdLogEvent.CUSTOM_WITH_THROWABLE) {
            Log.w(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    /**
     * Logs a numbered step of the load and show flow with the time since step 16.
     */
    public static void logDuration(int step) {
        long now = SystemClock.elapsedRealtime();
        if (step == 16 || durationStart == 0) {
            durationStart = now;
        }
        log(AdLogEvent.CUSTOM, "step " + step + " at +" + (now - durationStart) + " ms");
    }
}
