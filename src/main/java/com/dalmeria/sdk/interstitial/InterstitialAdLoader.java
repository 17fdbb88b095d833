/*
 * Turns a bid response into an interstitial ad chosen by impression type; buildError returns null
 * on success and an AdError otherwise. A banner bid with app markup becomes a BannerInterstitialAd
 * that is reported filled at once. A video bid with device markup becomes a VideoInterstitialAd
 * whose VAST markup is parsed on the thread pool, with VideoLoadCallback receiving the outcome.
 * The new ad is stored in currentAd, which currentAd() returns. showAd is the show path that both
 * interstitial ad classes call after launching their screen.
 */
package com.dalmeria.sdk.interstitial;

import android.content.Context;
import android.text.TextUtils;

import com.dalmeria.sdk.AdError;
import com.dalmeria.sdk.auction.AbstractAd;
import com.dalmeria.sdk.auction.Ad;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.bid.App;
import com.dalmeria.sdk.bid.Device;
import com.dalmeria.sdk.bid.ImpType;
import com.dalmeria.sdk.config.AdConfigStore;
import com.dalmeria.sdk.banner.LoadTask;
import com.dalmeria.sdk.banner.LoadContext;
import com.dalmeria.sdk.core.AdExecutor;
import com.dalmeria.sdk.load.AdBaseParams;
import com.dalmeria.sdk.load.AdContainer;
import com.dalmeria.sdk.load.AdHandler;
import com.dalmeria.sdk.load.AdLoader;
import com.dalmeria.sdk.media.MediaDownloader;
import com.dalmeria.sdk.render.VastLoadTask;
import com.dalmeria.sdk.report.AdEventReporter;
import com.dalmeria.sdk.request.RequestQueue;
import com.dalmeria.sdk.thread.MainHandler;
import com.dalmeria.sdk.thread.ThreadPool;

import java.util.concurrent.AbstractExecutorService;

public final class InterstitialAdLoader extends AdLoader {
    /**
     * Replaced on each successful build, before a video ad has finished parsing; a build that
     * returns an error leaves the previous value in place.
     */
    public AdContainer currentAd;

    public InterstitialAdLoader(
            final Context context,
            final AdConfigStore adConfig,
            final RequestQueue    requestQueue,
            final AdEventReporter eventSender,
            final MediaDownloader params,
            final AdExecutor executorService,
            final long            defaultTimeout,
            final AdBaseParams baseParams,
            final AdHandler adHandler
    ) {
        super(context, adConfig, requestQueue, eventSender, params, executorService, defaultTimeout, baseParams, adHandler);
    }

    /**
     * The ad's screen has been started: the show is reported and the ad is counted as seen.
     */
    public static void showAd(Ad ad, Object arg) {
        AbstractAd shown = (AbstractAd) ad;
        // The show is reported on every call, while the impression is reported only the first
        // time.
        shown.eventSink.reportShow(shown, null);
        if (!shown.eventLog.hasEvent("ad_impression")) {
            // The event is marked before reportImpression runs, so a later call finds it and skips
            // the impression.
            shown.eventLog.markEvent("ad_impression", true);
            shown.reportImpression(1f);
        }
    }

    @Override
    public final Ad currentAd() {
        return currentAd;
    }

    @Override
    public final AdError buildError(final AdRequest2 bidRequest, final long requestTimestamp) {
        final ImpType imp = bidRequest.getImpType();
        if (imp == ImpType.IMP_TYPE_BANNER) {
            if (bidRequest.hasApp()) {
                final App app = bidRequest.app;
                // A null app falls back to the default instance; null or empty markup, as
                // TextUtils.isEmpty judges it, sends the bid to NO_APP.
                if (!TextUtils.isEmpty((app == null ? App.DEFAULT_INSTANCE : app).getMarkup())) {
                    final BannerInterstitialAd interstitialAd = new BannerInterstitialAd(
                            context,
                            loadState,
                            bidRequest,
                            adConfig,
                            eventSender,
                            eventTracker,
                            requestTimestamp
                    );
                    this.currentAd = interstitialAd;
                    // Only an ad whose data height is exactly 1 gets a LoadTask, stamped with the
                    // current time and posted to the main thread, so it runs later rather than
                    // inside this call.
                    if (interstitialAd.adData.height == 1) {
                        LoadContext timeCheck = new LoadContext(interstitialAd, System.currentTimeMillis(), true);
                        LoadTask checkRunnable = new LoadTask(interstitialAd, true, timeCheck);
                        MainHandler.handler.post(checkRunnable);
                    }

                    // The banner branch reports the fill synchronously; the video branch below
                    // returns without calling onAdFilled.
                    onAdFilled(currentAd);
                    return null;
                }
            }
            // Also reached when the bid has no app at all, not only when the markup is empty.
            return AdError.NO_APP;
        }
        if (imp == ImpType.IMP_TYPE_VIDEO) {
            if (bidRequest.hasDevice()) {
                final Device device = bidRequest.device;
                // Same fallback as the banner branch: a null device uses the default instance, and
                // empty markup leads to NO_DEVICE.
                if (!TextUtils.isEmpty((device == null ? Device.DEFAULT_INSTANCE : device).getMarkup())) {
                    final VideoInterstitialAd t = new VideoInterstitialAd(
                            context,
                            loadState,
                            bidRequest,
                            adConfig,
                            eventSender,
                            eventTracker,
                            requestTimestamp,
                            requestParams
                    );
                    this.currentAd = t;

                    final VideoLoadCallback vcb = new VideoLoadCallback(this);
                    final Device adDevice = t.adData.device;
                    final String markup = (adDevice == null ? Device.DEFAULT_INSTANCE : adDevice).getMarkup();
                    // The parse start is marked before the task is submitted, so it is recorded
                    // whenever the background task actually runs.
                    t.eventLog.markEvent("va_parse_start", true);
                    final VastLoadTask task = new VastLoadTask(t, markup, vcb);
                    ((AbstractExecutorService) ThreadPool.getExecutor()).submit(task);
                    // Returns at once while parsing continues on the pool; null here means only
                    // that loading has started.
                    return null;
                }
            }
            return AdError.NO_DEVICE;
        }
        // Any impression type other than banner or video ends here.
        return AdError.UNSUPPORTED_IMP_TYPE;
    }
}
