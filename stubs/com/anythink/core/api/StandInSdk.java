// Stand-in for the TopOn SDK (com.anythink), which is not served: a plain ad SDK with only the members
// that the TopOn MAX adapter calls. Its ads load from what they are given (see StandInSdk).
// Not a TopOn class: the stand-in's own state, shared by its ad classes.
package com.anythink.core.api;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the app gave the SDK, and the ad that each placement has loaded. Like the SDK's own cache,
 * a loaded ad belongs to its placement, so every ad object of that placement sees it until it is
 * shown or lost. A load fills at the eCPM of the local extra "ecpm" (a number); without it, or
 * before ATSDK.init, it fails. The other local extras are the ad's content (native "title",
 * "description", "cta", "icon_url", "image_url").
 */
public final class StandInSdk {

    public static volatile String appId;
    public static volatile String appKey;
    public static volatile Integer gdprLevel;
    public static volatile Map<String, Object> customMap;
    private static final Set<String> adxPlacements = ConcurrentHashMap.newKeySet();
    private static final Map<String, ATAdInfo> loaded = new ConcurrentHashMap<>();

    private StandInSdk() {
    }

    /** Returns null when the placement filled, else the error to report. */
    public static AdError load(String placementId, Map<String, Object> localExtra) {
        if (appId == null) {
            return new AdError("2002", "SDK not initialised");
        }
        Object ecpm = localExtra != null ? localExtra.get("ecpm") : null;
        if (!(ecpm instanceof Number)) {
            return new AdError("4001", "no fill for placement " + placementId);
        }
        loaded.put(placementId, new ATAdInfo(placementId, ((Number) ecpm).doubleValue(), localExtra, adxPlacements.contains(placementId)));
        return null;
    }

    public static ATAdStatusInfo status(String placementId) {
        return new ATAdStatusInfo(loaded.get(placementId));
    }

    /** Hands the loaded ad out of the cache, as a show does; null when none is loaded. */
    public static ATAdInfo take(String placementId) {
        return loaded.remove(placementId);
    }

    public static void openAdx(String placementId) {
        adxPlacements.add(placementId);
    }

    static void drop(ATAdInfo ad) {
        loaded.remove(ad.placementId, ad);
    }
}
