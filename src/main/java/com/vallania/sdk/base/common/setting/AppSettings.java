package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.setting.model.config.RedirectConfig;

import org.json.JSONObject;

/**
 * The SDK's settings from its settings server, with the defaults used before any arrive.
 */
public final class AppSettings {

    public static final class Config {
        /** 1: a banner load may be served from the response cache. */
        public int bannerCacheVerify = 1;
        /** How many cached responses a cache check reads. */
        public int adCacheCount = 3;
        /** 1: a main-frame HTTP error of a creative fails the ad. */
        public int httpErrorAction = 1;
        /** 1: an SSL error of a creative fails the ad. */
        public int sslErrorAction = 1;
        /** 1: video and reward ads show their disclaimer. */
        public int disclaimerMode = 1;
        /** Share of a banner that must be on screen to count as visible. */
        public double visibilityThreshold = 0.5;
        /** How long (ms) a banner must stay visible. */
        public long visibilityDuration = 1000;
        public final RedirectConfig redirectConfig = new RedirectConfig();
    }

    public final Config config = new Config();
    /** Settings are refreshed once they are older than this (ms). */
    public long updateInterval = 60 * 60 * 1000L;
    public volatile long lastUpdate;

    /** Applies the keys that are present. */
    public synchronized void update(JSONObject json) {
        config.bannerCacheVerify = json.optInt("banner_cache_verify", config.bannerCacheVerify);
        config.adCacheCount = json.optInt("ad_cache_count", config.adCacheCount);
        config.httpErrorAction = json.optInt("http_error_action", config.httpErrorAction);
        config.sslErrorAction = json.optInt("ssl_error_action", config.sslErrorAction);
        config.disclaimerMode = json.optInt("disclaimer_mode", config.disclaimerMode);
        config.visibilityThreshold = json.optDouble("visibility_threshold", config.visibilityThreshold);
        config.visibilityDuration = json.optLong("visibility_duration", config.visibilityDuration);
        config.redirectConfig.redirectTimes = json.optInt("redirect_times", config.redirectConfig.redirectTimes);
        config.redirectConfig.redirectTimeOut = json.optLong("redirect_timeout", config.redirectConfig.redirectTimeOut);
        lastUpdate = System.currentTimeMillis();
    }
}
