/*
 * Wraps one ad's JSON object and reads its fields through getters that consult the object on every
 * call. A missing key falls back to org.json defaults: an empty string, 0, or the explicit default
 * passed in. Only the video and disclaimer sections are parsed up front, once, in the constructor.
 * The ad-type checks build on getAdType and compare exact, case-sensitive strings.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.base.network.bean.DisclaimerInfo;
import com.vallania.sdk.base.network.bean.VideoResponse;

import org.json.JSONObject;

/**
 * One ad as the ad server returns it, read from its JSON.
 */
public class AdResponse {

    /**
     * Public and read directly by other code; the tracking provider takes its "tracking" object
     * from here.
     */
    public final JSONObject json;
    private final VideoResponse videoResponse;
    private final DisclaimerInfo disclaimer;

    public AdResponse(JSONObject json) {
        this.json = json;
        // A missing or non-object "video" or "disclaimer" value leaves the matching field null, so
        // callers of getVideoResponse and getDisclaimer must check for null.
        JSONObject video = json.optJSONObject("video");
        this.videoResponse = video == null ? null : new VideoResponse(video);
        JSONObject disclaimerJson = json.optJSONObject("disclaimer");
        this.disclaimer = disclaimerJson == null ? null : new DisclaimerInfo(disclaimerJson);
    }

    public String getId() {
        return json.optString("id");
    }

    /** One of banner, banner-video, interstitial-banner, interstitial-video, reward. */
    public String getAdType() {
        return json.optString("ad_type");
    }

    /** The HTML or url of a web creative. */
    public String getAdm() {
        return json.optString("adm");
    }

    public boolean isMraid() {
        // Only the exact integer 1 counts; a missing key reads 0 and so means not MRAID.
        return json.optInt("mraid") == 1;
    }

    /** 1 portrait, 2 landscape. */
    public int getOrt() {
        // Falls back to portrait (1) when the ad carries no orientation.
        return json.optInt("ort", 1);
    }

    /** Seconds before the close button shows. */
    public int getCountdown() {
        // Five seconds when the ad sets no countdown.
        return json.optInt("countdown", 5);
    }

    public int getRewardTime() {
        return json.optInt("reward_time");
    }

    /** 0: the impression counts when shown; 1: at the video's first frame. */
    public int getImpStandard() {
        // Without the key, the impression waits for the first frame (1).
        return json.optInt("imp_standard", 1);
    }

    /** Seconds. */
    public int getVideoDuration() {
        return json.optInt("video_duration");
    }

    public String getMediaFile() {
        return json.optString("media_file");
    }

    public JSONObject getJsonBody() {
        return json.optJSONObject("json_body");
    }

    public VideoResponse getVideoResponse() {
        return videoResponse;
    }

    public DisclaimerInfo getDisclaimer() {
        return disclaimer;
    }

    public String getFinalUrl() {
        return json.optString("final_url");
    }

    public String getDefaultUrl() {
        return json.optString("default_url");
    }

    public String getBundle() {
        return json.optString("bundle");
    }

    public String getLandingPageUrl() {
        return json.optString("landing_page_url");
    }

    public String getClickNativeSequence() {
        return json.optString("click_native_sequence");
    }

    public String getClickWebViewSequence() {
        return json.optString("click_webview_sequence");
    }

    public double getPrice() {
        // An ad without a price, or with a value that can't be read as a number, reads as 0.
        return json.optDouble("price", 0);
    }

    /** Past its expire_time (epoch ms); an ad without one never expires. */
    public boolean isExpired() {
        // Example: a missing expire_time or 0 gives false; a value of 1000 with the clock past it
        // gives true.
        long expireTime = json.optLong("expire_time");
        return expireTime > 0 && expireTime < System.currentTimeMillis();
    }

    public boolean isBannerVideoAdType() {
        return "banner-video".equals(getAdType());
    }

    public boolean isInterstitialVideoType() {
        return "interstitial-video".equals(getAdType());
    }

    public boolean isRewardAdType() {
        return "reward".equals(getAdType());
    }

    /** A fullscreen video: interstitial video or reward. */
    public boolean isFullVideoType() {
        return isInterstitialVideoType() || isRewardAdType();
    }

    @Override
    public String toString() {
        return "AdResponse{id=" + getId() + ", type=" + getAdType() + "}";
    }
}
