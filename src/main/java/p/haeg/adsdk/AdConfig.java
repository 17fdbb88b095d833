package p.haeg.adsdk;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * The remote config of a banner network: where its ad view, its WebView and its network object sit,
 * and where its creative id and ad tag are found.
 */
public class AdConfig extends BaseAdConfig {
    private final RefGenericConfigAdNetworksDetails adViewDetails;
    private final RefGenericConfigAdNetworksDetails webViewDetails;
    private final RefGenericConfigAdNetworksDetails networkDetails;
    private final RefGenericConfigAdNetworksDetails idConfig;
    private final RefGenericConfigAdNetworksDetails tagConfig;

    public AdConfig(JSONObject json, String key) {
        super(json, key);
        adViewDetails = details("adview");
        webViewDetails = details("wv");
        networkDetails = details("network");
        idConfig = details("id");
        tagConfig = details("tag");
    }

    public RefGenericConfigAdNetworksDetails getAdViewDetails() { return adViewDetails; }

    public RefGenericConfigAdNetworksDetails getWebViewDetails() { return webViewDetails; }

    public RefGenericConfigAdNetworksDetails getNetworkDetails() { return networkDetails; }

    public RefGenericConfigAdNetworksDetails getIdConfig() { return idConfig; }

    public RefGenericConfigAdNetworksDetails getTagConfig() { return tagConfig; }
}
