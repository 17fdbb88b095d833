/*
 * Passes the network's rewarded video callbacks to MAX for one load. Load success waits on the
 * adapter's floor check and load failure becomes NO_FILL, both reported to the listener given at
 * load time. Playback events go to the adapter's rewardedListener, which only showRewardedAd sets,
 * so they are dropped while it is null.
 */
package com.applovin.mediation.topon;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.topon.common.LoadContext;

class RewardedEventListener implements ATRewardVideoListener {

    final RewardedLoadCallback callback;
    final LoadContext loadContext;
    /**
     * Null when the load context had no price; the revenue threshold is then 0.
     */
    final PriceInfo priceInfo;

    RewardedEventListener(RewardedLoadCallback callback, LoadContext loadContext, PriceInfo priceInfo) {
        this.callback = callback;
        this.loadContext = loadContext;
        this.priceInfo = priceInfo;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        TopOnLogger.debug(TopOnMediationAdapter.getTag() + " onRewardedVideoAdLoaded, placementId: " + callback.adapter.thirdPartyPlacementId + ", loaded -- check price");
        if (loadContext.isAdxBidding()) {
            callback.adapter.checkEcpmFloor(loadContext, "rv", callback.listener);
        } else {
            // Marks the impression key as loaded so later loads with the same key reuse it.
            AdRevenueTracker.recordLoaded(callback.adapter.placementId, "rv", callback.adapter.impressionKey);
            callback.adapter.checkRevenueFloor(priceInfo, "rv", callback.listener);
        }
    }

    @Override
    public void onRewardedVideoAdFailed(AdError adError) {
        TopOnLogger.debug(TopOnMediationAdapter.getTag() + " onRewardedVideoAdFailed, placementId: " + callback.adapter.thirdPartyPlacementId + ", " + adError.getFullErrorInfo());
        MaxAdapterError error = MaxAdapterError.NO_FILL;
        // Every network load failure maps to NO_FILL.
        MaxAdapterError maxAdapterError = new MaxAdapterError(error.getErrorCode(), error.getErrorMessage(), Integer.parseInt(adError.getCode()), adError.getFullErrorInfo());
        if (callback.listener != null) {
            callback.listener.onRewardedAdLoadFailed(maxAdapterError);
        }
    }

    @Override
    public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
        if (callback.adapter.rewardedListener != null) {
            // Start of playback counts as displayed.
            callback.adapter.rewardedListener.onRewardedAdDisplayed();
        }
    }

    /**
     * Reaching the end of the video reports nothing; the reward arrives through onReward.
     */
    @Override
    public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
    }

    @Override
    public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
        if (callback.adapter.rewardedListener != null) {
            // A playback failure is reported as AD_DISPLAY_FAILED with the network's integer code
            // and text.
            callback.adapter.rewardedListener.onRewardedAdDisplayFailed(new MaxAdapterError(MaxAdapterError.AD_DISPLAY_FAILED, Integer.parseInt(adError.getCode()), adError.getFullErrorInfo()));
        }
    }

    @Override
    public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
        if (callback.adapter.rewardedListener != null) {
            callback.adapter.rewardedListener.onRewardedAdHidden();
        }
    }

    @Override
    public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
        if (callback.adapter.rewardedListener != null) {
            callback.adapter.rewardedListener.onRewardedAdClicked();
        }
    }

    @Override
    public void onReward(ATAdInfo atAdInfo) {
        if (callback.adapter.rewardedListener != null) {
            // The reward comes from configureReward, which loadRewardedAd calls with the load
            // parameters.
            callback.adapter.rewardedListener.onUserRewarded(callback.adapter.getReward());
        }
    }
}
