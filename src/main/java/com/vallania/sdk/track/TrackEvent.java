package com.vallania.sdk.track;

import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.FlowContext;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event: a name, its params and extras, and the ad it belongs to.
 */
public class TrackEvent {

    public final String name;
    public final String adId;
    public final String adType;
    public final long time = System.currentTimeMillis();
    public final Map<String, Object> params = new LinkedHashMap<>();
    public final Map<String, Object> extras = new LinkedHashMap<>();

    /** The event of the ad shown in the context ("show_ad"). */
    public TrackEvent(FlowContext context, String name) {
        this(null, context, name);
    }

    /** The event of the given ad, or of the context's ad when none is given. */
    public TrackEvent(AdResponse adResponse, FlowContext context, String name) {
        this.name = name;
        AdResponse ad = adResponse;
        if (ad == null && context != null && context.get("show_ad") instanceof AdResponse) {
            ad = (AdResponse) context.get("show_ad");
        }
        this.adId = ad != null ? ad.getId() : null;
        this.adType = ad != null ? ad.getAdType() : null;
    }

    public TrackEvent putParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public TrackEvent putExtra(String key, Object value) {
        extras.put(key, value);
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("event", name).put("ad_id", adId).put("ad_type", adType).put("time", time)
                    .put("params", new JSONObject(params)).put("extras", new JSONObject(extras));
        } catch (Exception ignored) {
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
