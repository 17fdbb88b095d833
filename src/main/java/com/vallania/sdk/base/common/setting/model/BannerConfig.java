package com.vallania.sdk.base.common.setting.model;

public class BannerConfig {
    /** 1: cached responses are tried highest price first. */
    public int sortMode;
}
