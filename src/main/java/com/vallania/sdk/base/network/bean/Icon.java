/*
 * Wraps one ad-choices icon's JSON and reads each field on every call; a missing field reads as an
 * empty string, which the tracking provider treats as no url.
 */
package com.vallania.sdk.base.network.bean;

import org.json.JSONObject;

/**
 * An ad-choices icon of a video.
 */
public class Icon {

    private final JSONObject json;

    public Icon(JSONObject json) {
        this.json = json;
    }

    public String getClickThroughUrl() {
        return json.optString("click_through_url");
    }

    public String getViewTracking() {
        return json.optString("view_tracking");
    }

    public String getImageUrl() {
        return json.optString("image_url");
    }
}
