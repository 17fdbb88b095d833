/*
 * Holds one shared SettingsProvider, created when this class loads.
 */
package com.vallania.sdk.base.common.setting;

public final class SettingsHolder {

    public static final SettingsProvider INSTANCE = new SettingsProvider();

    private SettingsHolder() {
    }
}
