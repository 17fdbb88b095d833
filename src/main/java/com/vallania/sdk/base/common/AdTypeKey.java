package com.vallania.sdk.base.common;

/**
 * Ad formats with their numeric value in {@link com.vallania.sdk.mobileads.adflow.DefaultAdModel}.
 */
public enum AdTypeKey {
    BANNER(1), INTERSTITIAL(2), REWARD(3);

    public final int value;

    AdTypeKey(int value) {
        this.value = value;
    }

    /** Null for an unknown value. */
    public static AdTypeKey fromValue(int value) {
        for (AdTypeKey key : values()) {
            if (key.value == value) {
                return key;
            }
        }
        return null;
    }
}
