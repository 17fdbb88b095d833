package io.appmetrica.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AppMetrica analytics SDK, which no registry serves: it keeps the ad revenue
 * reported to it instead of sending it.
 */
public final class AppMetrica {
    public static final List<AdRevenue> reportedAdRevenue = new ArrayList<>();

    private AppMetrica() {
    }

    public static synchronized void reportAdRevenue(AdRevenue adRevenue) {
        reportedAdRevenue.add(adRevenue);
    }
}
