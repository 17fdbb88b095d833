/*
 * Parses the video JSON once, in the constructor, into a Companion or null and an Icon array; the
 * click-through url is still read from the JSON on each call.
 */
package com.vallania.sdk.base.network.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The video part of an ad: click-through, end card (companion) and ad-choices icons.
 */
public class VideoResponse {

    private final JSONObject json;
    private final Companion companion;
    private final Icon[] icons;

    public VideoResponse(JSONObject json) {
        this.json = json;
        JSONObject companionJson = json.optJSONObject("companion");
        this.companion = companionJson == null ? null : new Companion(companionJson);
        JSONArray iconArray = json.optJSONArray("icons");
        // No "icons" key leaves the array null rather than empty.
        if (iconArray == null) {
            this.icons = null;
        } else {
            this.icons = new Icon[iconArray.length()];
            for (int i = 0; i < iconArray.length(); i++) {
                JSONObject icon = iconArray.optJSONObject(i);
                // The array keeps the JSON length, and an entry that isn't an object leaves a null
                // slot at its index, so callers check each element.
                icons[i] = icon == null ? null : new Icon(icon);
            }
        }
    }

    public String getClickThroughUrl() {
        return json.optString("click_through_url");
    }

    public Companion getCompanion() {
        return companion;
    }

    public Icon[] getIcon() {
        return icons;
    }
}
