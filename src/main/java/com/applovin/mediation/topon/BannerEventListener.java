/*
 * Receives the network SDK's banner callbacks for one load and passes them to the MAX ad view
 * listener held by the BannerLoadTask. A successful load is not reported at once. It goes through
 * the adapter's eCPM floor check on the bidding path, or its revenue floor check otherwise, and
 * only that check calls MAX back. A load failure becomes NO_FILL carrying the network's code and
 * text. Shows, clicks and closes map directly; an auto refresh counts as a display and a failed
 * refresh as a display failure.
 */
package com.applovin.mediation.topon;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.applovin.mediation.adapter.MaxAdapterError;

class BannerEventListener implements ATBannerListener {

    final BannerLoadTask loadTask;
    /**
     * Price snapshot taken by the load task; null when the load context had none, in which case
     * the revenue threshold becomes 0.
     */
    final PriceInfo priceInfo;


    BannerEventListener(BannerLoadTask loadTask, PriceInfo priceInfo) {
        this.loadTask = loadTask;
        this.priceInfo = priceInfo;
    }

    @Override
    public void onBannerLoaded() {

        TopOnLogger.debug(TopOnMediationAdapter.getTag() + " onBannerLoaded, placementId: " + loadTask.callback.adapter.thirdPartyPlacementId + ", loaded -- check price");
        if (loadTask.loadContext.isAdxBidding()) {
            loadTask.callback.adapter.checkEcpmFloor(loadTask.loadContext, "banner", loadTask.callback.listener);
        } else {
            // Recorded before the floor check, so a later load with the same impression key skips
            // the network request and goes straight to the floor check in BannerLoadTask.
            AdRevenueTracker.recordLoaded(loadTask.callback.adapter.placementId, "banner", loadTask.callback.adapter.impressionKey);
            loadTask.callback.adapter.checkRevenueFloor(priceInfo, "banner", loadTask.callback.listener);
        }

    }

    @Override
    public void onBannerFailed(AdError adError) {

        TopOnLogger.debug(TopOnMediationAdapter.getTag() + " onBannerFailed, placementId: " + loadTask.callback.adapter.thirdPartyPlacementId + ", " + adError.getFullErrorInfo());
        MaxAdapterError error = MaxAdapterError.NO_FILL;
        // Keeps MAX's NO_FILL code and message and attaches the network's code and full error
        // text; the code string must parse as an int or parseInt throws.
        MaxAdapterError maxAdapterError = new MaxAdapterError(error.getErrorCode(), error.getErrorMessage(), Integer.parseInt(adError.getCode()), adError.getFullErrorInfo());
        if (loadTask.callback.listener != null) {
            loadTask.callback.listener.onAdViewAdLoadFailed(maxAdapterError);
        }

    }

    @Override
    public void onBannerClicked(ATAdInfo atAdInfo) {
        if (loadTask.callback.listener != null) {
            loadTask.callback.listener.onAdViewAdClicked();
        }
    }

    @Override
    public void onBannerShow(ATAdInfo atAdInfo) {
        if (loadTask.callback.listener != null) {
            loadTask.callback.listener.onAdViewAdDisplayed();
        }
    }

    @Override
    public void onBannerClose(ATAdInfo atAdInfo) {
        if (loadTask.callback.listener != null) {
            loadTask.callback.listener.onAdViewAdHidden();
        }
    }

    @Override
    public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
        // Each successful auto refresh is reported to MAX as a new display.
        if (loadTask.callback.listener != null) {
            loadTask.callback.listener.onAdViewAdDisplayed();
        }
    }

    @Override
    public void onBannerAutoRefreshFail(AdError adError) {
        if (loadTask.callback.listener != null) {
            loadTask.callback.listener.onAdViewAdDisplayFailed(new MaxAdapterError(MaxAdapterError.AD_DISPLAY_FAILED, Integer.parseInt(adError.getCode()), adError.getFullErrorInfo()));
        }
    }
}
