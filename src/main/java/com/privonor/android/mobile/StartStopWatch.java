package com.privonor.android.mobile;

import android.os.SystemClock;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * Measures the time since it was made (or last reset) and hands it to a log as "label: N ms".
 */
final class StartStopWatch {
    private long startMillis = SystemClock.elapsedRealtime();

    void stop(String label, Consumer<String> log) {
        stop(false, label, log);
    }

    /**
     * With reset, the next lap counts from now; without it, from the start.
     */
    void stop(boolean reset, String label, Consumer<String> log) {
        final long now = SystemClock.elapsedRealtime();
        log.accept(String.format(Locale.getDefault(), "%s: %d ms", label, now - startMillis));
        if (reset) {
            startMillis = now;
        }
    }
}
