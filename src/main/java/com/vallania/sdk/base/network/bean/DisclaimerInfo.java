/*
 * Copies the four disclaimer strings out of the JSON at construction; a missing key becomes an
 * empty string.
 */
package com.vallania.sdk.base.network.bean;

import org.json.JSONObject;

public class DisclaimerInfo {

    public final String title;
    public final String text;
    public final String content;
    public final String link;

    public DisclaimerInfo(JSONObject json) {
        title = json.optString("title");
        text = json.optString("text");
        content = json.optString("content");
        link = json.optString("link");
    }
}
