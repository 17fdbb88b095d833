package com.applovin.mediation.topon;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers, for each placement and ad type ("banner", "inter", "rv", "native"), the impression
 * keys that an ad was loaded for in the waterfall. A repeated load of such an impression checks the
 * loaded ad against its price instead of loading again. Once an ad meets its floor it goes to MAX,
 * so the keys of that placement and type are forgotten.
 */
final class AdRevenueTracker
{
    /** Adds the prices that were compared to the floor-check logs. */
    static boolean logDetail;

    private static final Set<String> loadedKeys = ConcurrentHashMap.newKeySet();

    private AdRevenueTracker()
    {
    }

    private static String prefix(String placementId, String adType)
    {
        return placementId + "|" + adType + "|";
    }

    static void recordLoaded(String placementId, String adType, String impressionKey)
    {
        if (impressionKey != null)
        {
            loadedKeys.add(prefix(placementId, adType) + impressionKey);
        }
    }

    static boolean hasLoaded(String placementId, String adType, String impressionKey)
    {
        return loadedKeys.contains(prefix(placementId, adType) + impressionKey);
    }

    static void onFloorMet(String placementId, String adType)
    {
        String prefix = prefix(placementId, adType);
        loadedKeys.removeIf(key -> key.startsWith(prefix));
        TopOnLogger.debug("floor met, placementId: " + placementId + ", adType: " + adType);
    }
}
