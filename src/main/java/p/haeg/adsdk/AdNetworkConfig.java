package p.haeg.adsdk;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

/** The remote config of an ad network's creative: where its JSON and its text with the creative id are. */
public class AdNetworkConfig extends BaseAdConfig {
    private final RefGenericConfigAdNetworksDetails jsonDetails;
    private final RefGenericConfigAdNetworksDetails stringDetails;

    public AdNetworkConfig(JSONObject json, String key) {
        super(json, key);
        jsonDetails = details("json");
        stringDetails = details("string");
    }

    public RefGenericConfigAdNetworksDetails getJsonDetails() { return jsonDetails; }

    public RefGenericConfigAdNetworksDetails getStringDetails() { return stringDetails; }

    /** The first text in the ad object that holds the string lookup's key, or null. */
    public String extractValue(Object ad, AdSdk mediator, AdFormat format) {
        AdapterHolder<String> found = AdCacheLookup.lookup(AdCacheType.UNCACHEABLE, ad, stringDetails.getKey(), false,
                stringDetails.getMl(), stringDetails.getActualMd(mediator, format));
        return found != null ? found.getValue() : null;
    }
}
