package p.haeg.adsdk;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/** The remote config of Pangle interstitials: where the ad object sits. */
public class PangleInterstitialConfig extends BaseAdConfig {
    private final RefGenericConfigAdNetworksDetails adConfig;

    public PangleInterstitialConfig(JSONObject json) {
        super(json, "pangle_interstitial");
        adConfig = details("ad");
    }

    public RefGenericConfigAdNetworksDetails getAdConfig() { return adConfig; }
}
