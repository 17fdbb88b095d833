/*
 * Holds a handler bound to the main looper. ensureInit rebuilds it when the field was nulled or
 * points at another looper.
 */
package com.dalmeria.sdk.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler of the main thread.
 */
public final class MainHandler {
    public static Handler handler = new Handler(Looper.getMainLooper());

    private MainHandler() {
    }

    public static void ensureInit() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
    }
}
