package com.dalmeria.sdk.config;

import com.dalmeria.sdk.bid.SdkConfig;

/**
 * Holds the SDK settings in force; the defaults until the app sets others.
 */
public final class ConfigManager {
    public volatile SdkConfig config = SdkConfig.DEFAULT_INSTANCE;

    public ConfigManager() {
    }

    public ConfigManager(SdkConfig config) {
        this.config = config;
    }

    public SdkConfig getConfig() {
        return config;
    }
}
