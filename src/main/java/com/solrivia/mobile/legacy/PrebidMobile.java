package com.solrivia.mobile.legacy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The SDK's own renderer: its start and the timeouts of its network calls.
 */
public class PrebidMobile {

    private static volatile int timeoutMillis = 10_000;
    private static volatile int socketTimeoutMillis = 10_000;

    /** Told on the main thread when the renderer is ready. */
    public interface SdkInitializationListener {
        void onInitializationComplete();
    }

    private PrebidMobile() {
    }

    /** The renderer needs no set-up of its own, so the listener is told on the next main-loop turn. */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationComplete);
    }

    /** The connect timeout of the renderer's requests. */
    public static void setTimeoutMillis(int timeoutMillis) {
        PrebidMobile.timeoutMillis = timeoutMillis;
    }

    public static int getTimeoutMillis() {
        return timeoutMillis;
    }

    /** The read timeout of the renderer's requests. */
    public static void setSocketTimeoutMillis(int socketTimeoutMillis) {
        PrebidMobile.socketTimeoutMillis = socketTimeoutMillis;
    }

    public static int getSocketTimeoutMillis() {
        return socketTimeoutMillis;
    }
}
