package p.haeg.adsdk;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/** The remote config of AppLovin rewarded ads: where the ad sits behind AdMob and behind LevelPlay. */
public class RewardedAdConfig extends BaseAdConfig {
    private final RefGenericConfigAdNetworksDetails appLovinDetails;
    private final RefGenericConfigAdNetworksDetails levelPlayDetails;

    public RewardedAdConfig(JSONObject json) {
        super(json, "applovin_rewarded");
        appLovinDetails = details("applovin");
        levelPlayDetails = details("levelplay");
    }

    public RefGenericConfigAdNetworksDetails getAppLovinDetails() { return appLovinDetails; }

    public RefGenericConfigAdNetworksDetails getLevelPlayDetails() { return levelPlayDetails; }
}
