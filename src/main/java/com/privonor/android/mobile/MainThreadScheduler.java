package com.privonor.android.mobile;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread; it runs later, also when posted from the main thread.
 */
final class MainThreadScheduler {
    static void schedule(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private MainThreadScheduler() {
    }
}
