package com.dalmeria.sdk.core;

import com.dalmeria.sdk.config.ConfigManager;

/**
 * What a load needs from the SDK: the settings in force.
 */
public final class AdExecutor {
    public final ConfigManager configManager;

    public AdExecutor(ConfigManager configManager) {
        this.configManager = configManager;
    }
}
