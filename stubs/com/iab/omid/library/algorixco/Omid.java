// Stand-in for the IAB Open Measurement SDK (partner build com.iab.omid.library.algorixco), which is
// not served. Plain: it measures nothing; it keeps the SDK's activation so that sessions can be made.
package com.iab.omid.library.algorixco;

import android.content.Context;

public final class Omid {
    private static volatile boolean active;

    private Omid() {
    }

    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }

    public static boolean isActive() {
        return active;
    }
}
