/*
 * Wraps a view's click listener so that a tap within MIN_INTERVAL_MS of the last accepted tap is
 * dropped. Each wrapped view keeps its own last-tap time.
 */
package com.vallania.sdk.flow.components.helper;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listeners for ad views that count a quick second tap (within 500 ms) only once.
 */
public final class ViewClickHelper {

    public static final long MIN_INTERVAL_MS = 500;

    private ViewClickHelper() {
    }

    public static void setClickListener(View view, View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            private long last;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                // last is 0 until the first tap, so that tap always passes. Dropped taps don't
                // move last: taps at 1000, 1300 and 1600 ms pass the first and third.
                if (last != 0 && now - last < MIN_INTERVAL_MS) {
                    return;
                }
                last = now;
                listener.onClick(v);
            }
        });
    }
}
