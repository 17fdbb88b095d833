package p.haeg.adsdk;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/** The remote config of Bigo rewarded ads: where the ad object sits. */
public class BigoRewardedConfig extends BaseAdConfig {
    private final RefGenericConfigAdNetworksDetails reflectionConfig;

    public BigoRewardedConfig(JSONObject json) {
        super(json, "bigo_ads_rewarded");
        reflectionConfig = details("ad");
    }

    public RefGenericConfigAdNetworksDetails getReflectionConfig() { return reflectionConfig; }
}
