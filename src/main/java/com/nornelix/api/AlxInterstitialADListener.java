package com.nornelix.api;

/**
 * The host's callbacks for a shown interstitial ad.
 */
public interface AlxInterstitialADListener {

    void onInterstitialAdShow();

    void onInterstitialAdClicked();

    void onInterstitialAdClose();
}
