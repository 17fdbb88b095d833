/*
 * Runs on the UI thread to build a fresh banner view for the adapter and decide whether to request
 * a banner at all. On the bidding path it passes the bid floor and the extra tracking map to the
 * view. On the other path it stops with NO_FILL for groups 2 and 3, or reuses an earlier load with
 * the same impression key by going straight to the revenue floor check. Otherwise it sizes the
 * view from the MAX format and starts the request, whose result arrives at BannerEventListener.
 */
package com.applovin.mediation.topon;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.basead.adx.api.ATAdxBidFloorInfo;
import com.applovin.mediation.topon.common.LoadContext;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.HashMap;
import java.util.Map;

class BannerLoadTask implements Runnable {

    final BannerLoadCallback callback;
    final LoadContext loadContext;

    BannerLoadTask(BannerLoadCallback callback, LoadContext loadContext) {

        this.callback = callback;
        this.loadContext = loadContext;
    }

    @Override
    public void run() {

        callback.adapter.bannerView = new ATBannerView(callback.activity);
        callback.adapter.bannerView.setPlacementId(callback.adapter.placementId);
        // Cleared on every load so a key from a previous load never carries over; it is set again
        // only when the price is positive.
        callback.adapter.impressionKey = null;

        final PriceInfo priceInfo = loadContext.getPriceInfo();
        if (priceInfo != null && priceInfo.getPrice() > 0) {
            callback.adapter.impressionKey = priceInfo.getImpressionKey();
        }

        callback.adapter.bannerView.setBannerAdListener(new BannerEventListener(this, priceInfo));

        ATAdxBidFloorInfo adxBidFloorInfo = null;
        if (loadContext.isAdxBidding()) {

            adxBidFloorInfo = loadContext.getBidFloorInfo();

            Map<String, Object> map = loadContext.getTkExtra();
            if (map != null) {
                callback.adapter.bannerView.setTKExtra(map);
            }
        } else {
            int group = loadContext.getGroupType();
            if (group == 2) {
                callback.adapter.notifyLoadFailed(callback.listener, "banner", "optimization group load");
                return;
            }

            if (group == 3) {
                callback.adapter.notifyLoadFailed(callback.listener, "banner", "optimization group load, in cold");
                return;
            }

            // A null key (no price, or a price of 0 or below) always takes a full network request.
            if (callback.adapter.impressionKey != null && AdRevenueTracker.hasLoaded(callback.adapter.placementId, "banner", callback.adapter.impressionKey)) {
                TopOnLogger.debug(TopOnMediationAdapter.getTag() + " placementId: " + callback.adapter.placementId + ", hasLoaded -- check price");
                callback.adapter.checkRevenueFloor(priceInfo, "banner", callback.listener);
                return;
            }
        }

        int adSize[] = TopOnMediationAdapter.getAdSize(callback.format);

        // Width and height go in first, so publisher extras with the same keys replace them; for
        // MaxAdFormat.BANNER the 320 by 50 dp size is converted to pixels.
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("key_width", AppLovinSdkUtils.dpToPx(callback.adapter.getApplicationContext(), adSize[0]));
        localExtra.put("key_height", AppLovinSdkUtils.dpToPx(callback.adapter.getApplicationContext(), adSize[1]));
        Map<String, Object> map = callback.parameters.getLocalExtraParameters();
        if (map != null) {
            localExtra.putAll(map);
        }
        callback.adapter.bannerView.setLocalExtra(localExtra);
        // Null outside the bidding path.
        callback.adapter.bannerView.setAdxBidFloorInfo(adxBidFloorInfo);
        callback.adapter.bannerView.loadAd();
    }
}
