/*
 * Passes the network's interstitial callbacks to MAX for one load. Load results go to the listener
 * given at load time, and only after the adapter's floor check decides between loaded and NO_FILL:
 * eCPM on the bidding path, revenue otherwise. Show-time events go to the adapter's
 * interstitialListener, which only showInterstitialAd sets. Events arriving before a show are
 * therefore dropped by the null checks.
 */
package com.applovin.mediation.topon;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.topon.common.LoadContext;

class InterstitialEventListener implements ATInterstitialListener {

    final InterstitialLoadCallback callback;
    final LoadContext loadContext;
    /**
     * May be null; the revenue floor check then uses a threshold of 0.
     */
    final PriceInfo priceInfo;

    InterstitialEventListener(InterstitialLoadCallback callback, LoadContext loadContext, PriceInfo priceInfo) {
        this.callback = callback;
        this.loadContext = loadContext;
        this.priceInfo = priceInfo;
    }

    @Override
    public void onInterstitialAdLoaded() {

        TopOnLogger.debug(TopOnMediationAdapter.getTag() + " onInterstitialAdLoaded, placementId: " + callback.adapter.thirdPartyPlacementId + ", loaded -- check price");
        if (loadContext.isAdxBidding()) {
            callback.adapter.checkEcpmFloor(loadContext, "inter", callback.listener);
        } else {
            // Marks this impression key as loaded, so a later load with the same key skips the
            // network request and goes straight to the floor check.
            AdRevenueTracker.recordLoaded(callback.adapter.placementId, "inter", callback.adapter.impressionKey);
            callback.adapter.checkRevenueFloor(priceInfo, "inter", callback.listener);
        }

    }

    @Override
    public void onInterstitialAdLoadFail(AdError adError) {

        TopOnLogger.debug(TopOnMediationAdapter.getTag() + " onInterstitialAdLoadFail, placementId: " + callback.adapter.thirdPartyPlacementId + ", " + adError.getFullErrorInfo());
        MaxAdapterError error = MaxAdapterError.NO_FILL;
        // Every network load failure becomes NO_FILL; the network code must be an integer string
        // for parseInt.
        MaxAdapterError maxAdapterError = new MaxAdapterError(error.getErrorCode(), error.getErrorMessage(), Integer.parseInt(adError.getCode()), adError.getFullErrorInfo());
        if (callback.listener != null) {
            callback.listener.onInterstitialAdLoadFailed(maxAdapterError);
        }

    }

    @Override
    public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
        if (callback.adapter.interstitialListener != null) {
            callback.adapter.interstitialListener.onInterstitialAdClicked();
        }
    }

    @Override
    public void onInterstitialAdShow(ATAdInfo atAdInfo) {
        if (callback.adapter.interstitialListener != null) {
            callback.adapter.interstitialListener.onInterstitialAdDisplayed();
        }
    }

    @Override
    public void onInterstitialAdClose(ATAdInfo atAdInfo) {
        if (callback.adapter.interstitialListener != null) {
            callback.adapter.interstitialListener.onInterstitialAdHidden();
        }
    }

    @Override
    public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
    }

    @Override
    public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
    }

    @Override
    public void onInterstitialAdVideoError(AdError adError) {
        if (callback.adapter.interstitialListener != null) {
            // A video error during playback is reported as a display failure with the network's
            // code and text.
            callback.adapter.interstitialListener.onInterstitialAdDisplayFailed(new MaxAdapterError(MaxAdapterError.AD_DISPLAY_FAILED, Integer.parseInt(adError.getCode()), adError.getFullErrorInfo()));
        }
    }
}
