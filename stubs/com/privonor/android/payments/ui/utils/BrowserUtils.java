package com.privonor.android.payments.ui.utils;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the vendor's payments SDK: which browsers the payment UI may open in. Only held.
 */
public final class BrowserUtils {
    private static volatile Set<String> blacklistedProviders;
    private static volatile boolean embeddedProviderBlacklistEnabled;
    private static volatile Set<String> blacklistedTWAProviders;
    private static volatile boolean embeddedTWAProviderBlacklistEnabled;
    private static volatile Map<String, Float> providerWeights;
    private static volatile boolean fallbackToFirstAvailableTWA;

    public static void setUserBlacklistedProviders(Set<String> providers) {
        blacklistedProviders = providers;
    }

    public static void setEmbeddedProviderBlacklistEnabled(boolean enabled) {
        embeddedProviderBlacklistEnabled = enabled;
    }

    public static void setUserBlacklistedTWAProviders(Set<String> providers) {
        blacklistedTWAProviders = providers;
    }

    public static void setEmbeddedTWAProviderBlacklistEnabled(boolean enabled) {
        embeddedTWAProviderBlacklistEnabled = enabled;
    }

    public static void setUserProviderWeights(Map<String, Float> weights) {
        providerWeights = weights;
    }

    public static void setUserFallbackToFirstAvailableTWA(boolean fallback) {
        fallbackToFirstAvailableTWA = fallback;
    }

    private BrowserUtils() {
    }
}
