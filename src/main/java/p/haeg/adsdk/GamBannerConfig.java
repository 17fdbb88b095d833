package p.haeg.adsdk;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/** The remote config of GAM banners: where the creative sits. */
public class GamBannerConfig extends BaseAdConfig {
    private final RefGenericConfigAdNetworksDetails bannerDetails;

    public GamBannerConfig(JSONObject json) {
        super(json, "gam_banner");
        bannerDetails = details("banner");
    }

    public RefGenericConfigAdNetworksDetails getBannerDetails() { return bannerDetails; }
}
