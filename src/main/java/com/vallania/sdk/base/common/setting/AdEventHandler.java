package com.vallania.sdk.base.common.setting;

/**
 * Gives the ad screens the settings they switch on (the disclaimer).
 */
public final class AdEventHandler {

    public static final AdEventHandler instance = new AdEventHandler();

    public final AppSettings.Config config = SettingsRegistry.appSettings.config;

    private AdEventHandler() {
    }
}
