package com.vallania.sdk.base.common.setting.model.config;

public class RedirectConfig {
    /** How many redirects a click follows before opening; 0 opens the click url as it is. */
    public int redirectTimes;
    public long redirectTimeOut = 5000;
}
