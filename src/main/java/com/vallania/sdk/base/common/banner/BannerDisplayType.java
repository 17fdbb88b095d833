package com.vallania.sdk.base.common.banner;

/**
 * Where a web creative is shown.
 */
public enum BannerDisplayType {
    BANNER, INTERSTITIAL, END_CARD
}
