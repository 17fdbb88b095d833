/*
 * Pulls three detail entries, primary, cid and video, from the JSON once in the constructor and
 * stores them in final fields, so the getters only return what was read then.
 */
package p.haeg.adsdk;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/** The remote config of native ad data: the main path, the creative id and the video. */
public class AdDataConfig extends BaseAdConfig {
    private final RefGenericConfigAdNetworksDetails primaryDetails;
    private final RefGenericConfigAdNetworksDetails cidDetails;
    private final RefGenericConfigAdNetworksDetails videoDetails;

    /**
     * The section key is fixed here, unlike AdConfig, whose caller passes it in.
     */
    public AdDataConfig(JSONObject json) {
        super(json, "native_data");
        primaryDetails = details("primary");
        cidDetails = details("cid");
        videoDetails = details("video");
    }

    public RefGenericConfigAdNetworksDetails getPrimaryDetails() { return primaryDetails; }

    public RefGenericConfigAdNetworksDetails getCidDetails() { return cidDetails; }

    public RefGenericConfigAdNetworksDetails getVideoDetails() { return videoDetails; }
}
