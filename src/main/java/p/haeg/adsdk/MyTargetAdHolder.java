package p.haeg.adsdk;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/** The remote config of myTarget interstitials: how deep the MRAID WebView sits, and how to poll for it. */
public class MyTargetAdHolder extends BaseAdConfig {
    private final RefGenericConfigAdNetworksDetails genericConfigDetails;
    private final PollerConfigDetails pollerConfigDetails;

    public MyTargetAdHolder(JSONObject json) {
        super(json, "mytarget_interstitial");
        genericConfigDetails = details("wv");
        JSONObject poller = section.optJSONObject("poller");
        pollerConfigDetails = poller != null ? new PollerConfigDetails(poller) : null;
    }

    public RefGenericConfigAdNetworksDetails getGenericConfigDetails() { return genericConfigDetails; }

    /** Null when the config has no poller settings. */
    public PollerConfigDetails getPollerConfigDetails() { return pollerConfigDetails; }

    /** When polling for the WebView starts, when it gives up, and how the wait between tries grows. */
    public static class PollerConfigDetails {
        private final long initialDelayMS;
        private final long timeoutMS;
        private final double delayMultiplier;

        public PollerConfigDetails(JSONObject json) {
            initialDelayMS = json.optLong("initial_delay", 100);
            timeoutMS = json.optLong("timeout", 5000);
            delayMultiplier = json.optDouble("multiplier", 2.0);
        }

        public long getInitialDelayMS() { return initialDelayMS; }

        public long getTimeoutMS() { return timeoutMS; }

        public double getDelayMultiplier() { return delayMultiplier; }
    }
}
