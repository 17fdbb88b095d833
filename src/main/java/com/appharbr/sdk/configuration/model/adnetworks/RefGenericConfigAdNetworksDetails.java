package com.appharbr.sdk.configuration.model.adnetworks;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One reflective lookup of the remote config: how deep to search ("md", with overrides per mediator in
 * "amd"), and the key, pattern and path that pick the value found.
 */
public class RefGenericConfigAdNetworksDetails {
    private final int md;
    private final int ml;
    private final String key;
    private final String reg;
    private final String raw;
    private final String me;
    private final List<String> keys = new ArrayList<>();
    private final String value;
    private final JSONObject mdByMediator;

    public RefGenericConfigAdNetworksDetails() {
        this(null);
    }

    public RefGenericConfigAdNetworksDetails(JSONObject json) {
        JSONObject source = json != null ? json : new JSONObject();
        md = source.optInt("md", 3);
        ml = source.optInt("ml", 0);
        key = source.optString("key", "");
        reg = source.optString("reg", "");
        raw = source.optString("raw", null);
        me = source.optString("me", null);
        value = source.optString("value", "");
        JSONArray path = source.optJSONArray("keys");
        for (int i = 0; path != null && i < path.length(); i++) {
            keys.add(path.optString(i));
        }
        JSONObject amd = source.optJSONObject("amd");
        mdByMediator = amd != null ? amd : new JSONObject();
    }

    public int getMd() { return md; }

    public int getMl() { return ml; }

    public String getKey() { return key; }

    public String getReg() { return reg; }

    public String getRawCidRawData() { return raw; }

    public String getMe() { return me; }

    public List<String> getKeys() { return keys; }

    public String getValue() { return value; }

    /** The depth for ads that come through the given mediator, or the common depth. */
    public int getActualMd(AdSdk mediator, AdFormat format) {
        return mdByMediator.optInt(mediator.name(), md);
    }
}
