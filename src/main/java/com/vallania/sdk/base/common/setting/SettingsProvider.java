/*
 * Creates one SettingModel per ad type on first request and returns that same model on later
 * calls, under a lock. The SDK-wide config comes from SettingsRegistry.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.AdTypeKey;
import com.vallania.sdk.base.common.setting.model.SettingModel;

import java.util.EnumMap;
import java.util.Map;

/**
 * The settings of each ad format, and the SDK-wide ones.
 */
public final class SettingsProvider {

    private final Map<AdTypeKey, SettingModel> models = new EnumMap<>(AdTypeKey.class);

    public synchronized SettingModel getSetting(AdTypeKey key) {
        SettingModel model = models.get(key);
        if (model == null) {
            // A fresh model's bannerConfig is null, so callers must handle null there.
            model = new SettingModel();
            models.put(key, model);
        }
        return model;
    }

    public AppSettings.Config getSettings() {
        return SettingsRegistry.appSettings.config;
    }
}
