package com.dalmeria.sdk.common;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Switches set by the app. appMetricaReady: AppMetrica has been activated, so revenue can go there.
 */
public final class FeatureFlags {
    public static final AtomicBoolean appMetricaReady = new AtomicBoolean(false);

    private FeatureFlags() {
    }
}
