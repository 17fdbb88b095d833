package p.haeg.adsdk;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/** A section of the remote config, read from the given key of a JSON object. */
public class BaseAdConfig {
    protected final JSONObject section;

    public BaseAdConfig(JSONObject json, String key) {
        JSONObject found = json != null ? json.optJSONObject(key) : null;
        section = found != null ? found : new JSONObject();
    }

    /** The lookup named by the key in this section; defaults when it is missing. */
    protected final RefGenericConfigAdNetworksDetails details(String key) {
        return new RefGenericConfigAdNetworksDetails(section.optJSONObject(key));
    }
}
