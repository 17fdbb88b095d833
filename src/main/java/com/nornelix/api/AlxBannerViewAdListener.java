package com.nornelix.api;

/**
 * The host's callbacks for a banner ad.
 */
public abstract class AlxBannerViewAdListener {

    public abstract void onAdLoaded();

    public abstract void onAdError(int errorCode, String message);

    public abstract void onAdClicked();

    public abstract void onAdShow();

    public abstract void onAdClose();
}
