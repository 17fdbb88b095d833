package com.vallania.sdk.base.common.setting.model;

/**
 * Settings of one ad format.
 */
public class SettingModel {
    public BannerConfig bannerConfig;
}
