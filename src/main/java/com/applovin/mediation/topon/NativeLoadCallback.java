/*
 * Continues a native load once the load coordinator supplies a LoadContext, in the same way as the
 * interstitial and rewarded callbacks but for the adapter's ATNative loader. It sets the
 * impression key and installs a NativeNetworkListener. It then either passes bidding data or
 * applies the group and already-loaded checks before calling makeAdRequest. loadNativeAd must have
 * created nativeAdLoader and cleared impressionKey first.
 */
package com.applovin.mediation.topon;

import com.anythink.core.basead.adx.api.ATAdxBidFloorInfo;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.topon.common.AdLoadCallback;
import com.applovin.mediation.topon.common.LoadContext;

import java.util.HashMap;
import java.util.Map;

class NativeLoadCallback implements AdLoadCallback {

    final TopOnMediationAdapter adapter;
    final MaxNativeAdAdapterListener listener;
    final MaxAdapterResponseParameters parameters;

    NativeLoadCallback(TopOnMediationAdapter adapter, MaxNativeAdAdapterListener listener, MaxAdapterResponseParameters parameters) {

        this.adapter = adapter;
        this.listener = listener;
        this.parameters = parameters;
    }

    @Override
    public void onLoadReady(LoadContext loadContext) {

        ATAdxBidFloorInfo adxBidFloorInfo = null;
        final PriceInfo priceInfo = loadContext.getPriceInfo();
        if (priceInfo != null && priceInfo.getPrice() > 0) {
            adapter.impressionKey = priceInfo.getImpressionKey();
        }
        adapter.nativeAdLoader.setAdListener(new NativeNetworkListener(this, loadContext, priceInfo));

        if (loadContext.isAdxBidding()) {

            adxBidFloorInfo = loadContext.getBidFloorInfo();

            Map<String, Object> map = loadContext.getTkExtra();
            if (map != null) {
                adapter.nativeAdLoader.setTKExtra(map);
            }
        } else {
            // Groups 2 and 3 never reach the network; both fail at once with NO_FILL and internal
            // code 1, differing only in the message.
            int group = loadContext.getGroupType();
            if (group == 2) {
                adapter.notifyLoadFailed(listener, "native", "optimization group load");
                return;
            }

            if (group == 3) {
                adapter.notifyLoadFailed(listener, "native", "optimization group load, in cold");
                return;
            }

            // A repeat of an impression key already recorded by NativeNetworkListener reuses that
            // load: no request is made, and the floor check reads whatever the loader already
            // holds.
            if (adapter.impressionKey != null && AdRevenueTracker.hasLoaded(adapter.placementId, "native", adapter.impressionKey)) {
                TopOnLogger.debug(TopOnMediationAdapter.getTag() + " placementId: " + adapter.placementId + ", hasLoaded -- check price");
                adapter.checkRevenueFloor(priceInfo, "native", listener);
                return;
            }
        }

        Map<String, Object> map = parameters.getLocalExtraParameters();
        if (map != null) {
            Map<String, Object> localExtra = new HashMap<>(map);
            adapter.nativeAdLoader.setLocalExtra( localExtra );
        }
        // The floor info is null outside the bidding path.
        adapter.nativeAdLoader.makeAdRequest(adxBidFloorInfo);
    }
}
