/*
 * Holds the single AppSettings instance, created when this class first loads.
 */
package com.vallania.sdk.base.common.setting;

public final class SettingsRegistry {

    public static final AppSettings appSettings = new AppSettings();

    private SettingsRegistry() {
    }
}
