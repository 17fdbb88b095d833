package com.vallania.sdk.base.network.bean;

import org.json.JSONObject;

/**
 * The end card that follows a video.
 */
public class Companion {

    private final JSONObject json;

    public Companion(JSONObject json) {
        this.json = json;
    }

    public int getEndCardType() {
        return json.optInt("end_card_type");
    }

    /** 1 when the end card template is MRAID. */
    public int getEndCardMraid() {
        return json.optInt("end_card_mraid");
    }

    public String getClickThroughUrl() {
        return json.optString("click_through_url");
    }

    public String getEndCardTemplateUrl() {
        return json.optString("end_card_template_url");
    }
}
