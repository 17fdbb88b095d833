package p.haeg.adsdk;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/** A GAM section of the remote config, keyed by the lookup it configures. */
public class BaseGamAdConfig extends BaseAdConfig {
    private final RefGenericConfigAdNetworksDetails cidDetails;

    public BaseGamAdConfig(JSONObject json, AdCacheType cacheType) {
        super(json, cacheType.name().toLowerCase());
        cidDetails = details("cid");
    }

    public RefGenericConfigAdNetworksDetails getCidDetails() { return cidDetails; }
}
