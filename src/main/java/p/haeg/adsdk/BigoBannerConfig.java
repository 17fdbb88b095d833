/*
 * Reads the "bigo_ads_banner" section once, at construction, into two lookups kept for the
 * config's lifetime; the getters only return them.
 */
package p.haeg.adsdk;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/** The remote config of Bigo banners: where the mediator's adapter and the banner sit. */
public class BigoBannerConfig extends BaseAdConfig {
    private final RefGenericConfigAdNetworksDetails mediatorConfig;
    private final RefGenericConfigAdNetworksDetails bannerAdConfig;

    public BigoBannerConfig(JSONObject json) {
        // A null JSON or a missing section falls back to an empty one, so both lookups below are
        // still built.
        super(json, "bigo_ads_banner");
        mediatorConfig = details("mediator");
        bannerAdConfig = details("banner");
    }

    public RefGenericConfigAdNetworksDetails getMediatorConfig() { return mediatorConfig; }

    public RefGenericConfigAdNetworksDetails getBannerAdConfig() { return bannerAdConfig; }
}
