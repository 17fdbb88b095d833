/*
 * Receives the native loader's load result and routes it to MAX. Success waits for the adapter's
 * floor check, which on a pass fetches the native ad and builds it through notifyNativeAdLoaded.
 * Failure becomes NO_FILL with the network's code.
 */
package com.applovin.mediation.topon;

import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.topon.common.LoadContext;

class NativeNetworkListener implements ATNativeNetworkListener {

    final NativeLoadCallback callback;
    final LoadContext loadContext;
    final PriceInfo priceInfo;

    NativeNetworkListener(NativeLoadCallback callback, LoadContext loadContext, PriceInfo priceInfo) {
        this.callback = callback;
        this.loadContext = loadContext;
        this.priceInfo = priceInfo;
    }

    @Override
    public void onNativeAdLoaded() {

        TopOnLogger.debug(TopOnMediationAdapter.getTag() + " onNativeAdLoaded, placementId: " + callback.adapter.thirdPartyPlacementId + ", loaded -- check price");
        if (loadContext.isAdxBidding()) {
            callback.adapter.checkEcpmFloor(loadContext, "native", callback.listener);
        } else {
            // Recorded before the check, so the key counts as loaded even if the floor check then
            // fails the load.
            AdRevenueTracker.recordLoaded(callback.adapter.placementId, "native", callback.adapter.impressionKey);
            callback.adapter.checkRevenueFloor(priceInfo, "native", callback.listener);
        }

    }

    @Override
    public void onNativeAdLoadFail(AdError adError) {
        TopOnLogger.debug(TopOnMediationAdapter.getTag() + " onNativeAdLoadFail, placementId: " + callback.adapter.thirdPartyPlacementId + ", " + adError.getFullErrorInfo());
        MaxAdapterError error = MaxAdapterError.NO_FILL;
        // The network's code and full text ride along in the NO_FILL error; the code string must
        // parse as an int.
        MaxAdapterError maxAdapterError = new MaxAdapterError(error.getErrorCode(), error.getErrorMessage(), Integer.parseInt(adError.getCode()), adError.getFullErrorInfo());
        if (callback.listener != null) {
            callback.listener.onNativeAdLoadFailed(maxAdapterError);
        }
    }
}
