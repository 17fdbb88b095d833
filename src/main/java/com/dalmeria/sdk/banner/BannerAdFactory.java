/*
 * Builds a BannerAd from a banner-type ad request and stores it as the loader's current ad.
 * buildError returns null once an ad was made and filled, and an AdError naming the reason
 * otherwise. A request of height 1 is loaded at once as a preload on the main handler. Any other
 * height waits until the ad is displayed.
 */
package com.dalmeria.sdk.banner;

import android.content.Context;
import android.text.TextUtils;

import com.dalmeria.sdk.auction.Ad;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.bid.App;
import com.dalmeria.sdk.bid.ImpType;
import com.dalmeria.sdk.config.AdConfigStore;
import com.dalmeria.sdk.AdError;
import com.dalmeria.sdk.core.AdExecutor;
import com.dalmeria.sdk.load.AdBaseParams;
import com.dalmeria.sdk.load.AdLoader;
import com.dalmeria.sdk.load.AdHandler;
import com.dalmeria.sdk.request.RequestQueue;
import com.dalmeria.sdk.report.AdEventReporter;
import com.dalmeria.sdk.media.MediaDownloader;
import com.dalmeria.sdk.thread.MainHandler;

public final class BannerAdFactory extends AdLoader {
    public BannerAd bannerAd;

    public BannerAdFactory(Context context, AdConfigStore config, RequestQueue queue, AdEventReporter eventSender, MediaDownloader params, AdExecutor executor, long defaultTimeout, AdBaseParams loadParams, AdHandler adListener) {
        super(context, config, queue, eventSender, params, executor, defaultTimeout, loadParams, adListener);
    }

    @Override
    public final Ad currentAd() {
        return bannerAd;
    }

    @Override
    public final AdError buildError(AdRequest2 adRequest, long timeout) {
        // Requests of any other impression type get UNSUPPORTED_IMP_TYPE.
        if (adRequest.getImpType() == ImpType.IMP_TYPE_BANNER) {
            if (adRequest.hasApp()) {
                App app = adRequest.app;
                String str = (app != null ? app : App.DEFAULT_INSTANCE).getMarkup();
                // A request without an app, or whose markup is empty, gets NO_APP.
                if (!TextUtils.isEmpty(str)) {
                    BannerAd bannerAd1 = new BannerAd(context, loadState, adRequest, adConfig, eventSender, eventTracker, timeout);
                    bannerAd = bannerAd1;
                    // Example: height 1 posts a LoadTask with preload true right away. Height 50
                    // posts nothing here, and BannerAd.onDisplayed loads later.
                    if (bannerAd1.adData.height == 1) {
                        long nowTime = System.currentTimeMillis();
                        LoadContext loadContext = new LoadContext(bannerAd1, nowTime, true);
                        LoadTask loadTask = new LoadTask(bannerAd1, true, loadContext);
                        MainHandler.handler.post(loadTask);
                    }
                    // The ad is reported filled right away, before any posted load has run.
                    onAdFilled(bannerAd1);
                    return null;
                }
            }
            return AdError.NO_APP;
        }
        return AdError.UNSUPPORTED_IMP_TYPE;
    }
}
