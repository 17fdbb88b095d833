package com.solrivia.mobile.legacy.configuration;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The renderer's settings of one ad; each one has its own broadcast id, which ties the renderer's
 * broadcasts (such as the browser closing) to that ad.
 */
public class AdUnitConfiguration {
    private static final AtomicInteger NEXT_BROADCAST_ID = new AtomicInteger(1);

    private final int broadcastId = NEXT_BROADCAST_ID.getAndIncrement();

    private AdUnitConfiguration() {
    }

    public static AdUnitConfiguration createBannerAdUnitConfiguration() {
        return new AdUnitConfiguration();
    }

    public static AdUnitConfiguration createInterstitialAdUnitConfiguration() {
        return new AdUnitConfiguration();
    }

    public static AdUnitConfiguration createRewardedAdUnitConfiguration() {
        return new AdUnitConfiguration();
    }

    public int getBroadcastId() {
        return broadcastId;
    }
}
