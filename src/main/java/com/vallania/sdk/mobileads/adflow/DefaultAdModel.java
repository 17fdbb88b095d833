package com.vallania.sdk.mobileads.adflow;

/**
 * What a load asks for: the ad unit, its placement and the ad format ({@link
 * com.vallania.sdk.base.common.AdTypeKey} value, 1 = banner).
 */
public class DefaultAdModel {

    public final String adUnitId;
    public final String placementId;
    public int adType;

    public DefaultAdModel(String adUnitId, String placementId, int adType) {
        this.adUnitId = adUnitId;
        this.placementId = placementId;
        this.adType = adType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
