package com.privonor.android.payments.caching;

import android.content.Context;

/**
 * Stand-in for the vendor's payments SDK: the cache of payment UI sessions, which holds none here.
 */
public final class PayStationCache {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private PayStationCache instance;

        public synchronized PayStationCache getInstance(Context context) {
            if (instance == null) {
                instance = new PayStationCache();
            }
            return instance;
        }

        private Companion() {
        }
    }

    private PayStationCache() {
    }
}
