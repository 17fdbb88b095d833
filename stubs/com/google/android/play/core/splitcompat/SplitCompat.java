package com.google.android.play.core.splitcompat;

import android.content.Context;

/**
 * Stand-in for Play Feature Delivery's SplitCompat, which no public registry serves. The app ships
 * as one APK, so every resource is already reachable and there is nothing to install.
 */
public final class SplitCompat {
    private SplitCompat() {
    }

    public static boolean install(Context context) {
        return true;
    }
}
