/*
 * Starts a rewarded video load from a bid response. buildError validates the request, creates a
 * RewardVideoAdImpl and submits VAST parsing to the shared thread pool. VideoLoadCallback receives
 * the parse outcome later. A null return means the load started; any other value is the error.
 */
package com.dalmeria.sdk.reward;

import android.content.Context;
import android.text.TextUtils;

import com.dalmeria.sdk.auction.Ad;
import com.dalmeria.sdk.AdError;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.bid.Device;
import com.dalmeria.sdk.bid.ImpType;
import com.dalmeria.sdk.config.AdConfigStore;
import com.dalmeria.sdk.core.AdExecutor;
import com.dalmeria.sdk.load.AdBaseParams;
import com.dalmeria.sdk.load.AdHandler;
import com.dalmeria.sdk.load.AdLoader;
import com.dalmeria.sdk.media.MediaDownloader;
import com.dalmeria.sdk.interstitial.VideoLoadCallback;
import com.dalmeria.sdk.render.VastLoadTask;
import com.dalmeria.sdk.report.AdEventReporter;
import com.dalmeria.sdk.request.RequestQueue;
import com.dalmeria.sdk.thread.ThreadPool;

import java.util.concurrent.AbstractExecutorService;

public final class RewardVideoLoader extends AdLoader {

    /**
     * Holds the ad created by the last accepted request; currentAd returns it, and it is null
     * before then.
     */
    public RewardVideoAdImpl rewardAd;

    public RewardVideoLoader(Context context, AdConfigStore adConfigReader, RequestQueue networkRequestQueue, AdEventReporter adEventReporter, MediaDownloader adParams, AdExecutor executor, long loadStartTime, AdBaseParams adParams2, AdHandler adHandler) {
        super(context, adConfigReader, networkRequestQueue, adEventReporter, adParams, executor, loadStartTime, adParams2, adHandler);
    }

    @Override
    public final Ad currentAd() {
        return rewardAd;
    }

    @Override
    public final AdError buildError(AdRequest2 adRequest2, long loadStartTime) {
        // Only video impressions are accepted; any other type gives UNSUPPORTED_IMP_TYPE.
        if (adRequest2.getImpType() == ImpType.IMP_TYPE_VIDEO) {
            if (adRequest2.hasDevice()) {
                Device device = adRequest2.device;
                if (device == null) {
                    device = Device.DEFAULT_INSTANCE;
                }
                // A missing device or empty markup both end in NO_DEVICE.
                String markup = device.getMarkup();
                if (!TextUtils.isEmpty(markup)) {
                    rewardAd = new RewardVideoAdImpl(context, loadState, adRequest2, adConfig, eventSender, eventTracker, loadStartTime, requestParams);
                    VideoLoadCallback callback = new VideoLoadCallback(this);
                    Device adDevice = rewardAd.adData.device;
                    // The markup is read again from the new ad's own adData, so parsing uses what
                    // the ad holds.
                    String vastMarkup = (adDevice == null ? Device.DEFAULT_INSTANCE : adDevice).getMarkup();
                    // Marked before submission, so the parse-start event always comes before any
                    // callback.
                    rewardAd.eventLog.markEvent("va_parse_start", true);
                    VastLoadTask vastLoadTask = new VastLoadTask(rewardAd, vastMarkup, callback);
                    ((AbstractExecutorService) ThreadPool.getExecutor()).submit(vastLoadTask);
                    // Null reports no error; success or failure arrives later through the
                    // callback.
                    return null;
                }
            }
            return AdError.NO_DEVICE;
        } else {
            return AdError.UNSUPPORTED_IMP_TYPE;
        }
    }
}
