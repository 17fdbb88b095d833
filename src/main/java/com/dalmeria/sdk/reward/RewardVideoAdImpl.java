/*
 * Rewarded video ad that reuses VideoInterstitialAd for loading and playback. It differs only in
 * accepting a RewardAdListener and in naming RewardVideoView as the view class to show.
 */
package com.dalmeria.sdk.reward;

import android.content.Context;

import com.dalmeria.sdk.RewardAdListener;
import com.dalmeria.sdk.RewardVideoAd;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.config.AdConfigStore;
import com.dalmeria.sdk.interstitial.VideoInterstitialAd;
import com.dalmeria.sdk.load.AdBaseParams;
import com.dalmeria.sdk.media.MediaDownloader;
import com.dalmeria.sdk.report.AdEventReporter;
import com.dalmeria.sdk.request.RequestQueue;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RewardVideoAdImpl extends VideoInterstitialAd implements RewardVideoAd {

    /**
     * Starts false.
     */
    public final AtomicBoolean loadStarted = new AtomicBoolean(false);

    public RewardVideoAdImpl(Context context, AdBaseParams adParams, AdRequest2 adRequest2, final AdConfigStore adConfigReader,
                      RequestQueue networkRequestQueue, AdEventReporter adEventReporter, long loadStartTime, MediaDownloader adParams2) {
        super(context, adParams, adRequest2, adConfigReader, networkRequestQueue, adEventReporter, loadStartTime, adParams2);
    }

    @Override
    public final void setAdListener(RewardAdListener listener) {
        // Stored in the inherited listener field that the base ad uses for callbacks.
        this.listener = listener;
    }

    @Override
    public final Class getViewClass() {
        // The caller gets the view class rather than an instance and builds the view from it.
        return RewardVideoView.class;
    }

}
