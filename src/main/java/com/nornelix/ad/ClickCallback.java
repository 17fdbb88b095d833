package com.nornelix.ad;

import com.nornelix.base.AlxLogLevel;
import com.nornelix.view.interstitial.AlxBaseInterstitialFullScreenWebActivity;

/**
 * Result of an interstitial's click: when nothing could be opened, the user never left the ad,
 * so there is no view time to track.
 */
public final class ClickCallback {
    private final AlxBaseInterstitialFullScreenWebActivity activity;

    public ClickCallback(AlxBaseInterstitialFullScreenWebActivity activity) {
        this.activity = activity;
    }

    public void onOpened(String url) {
        AlxLog.info(AlxLogLevel.MARK, "AlxClickHandler", "opened:" + url);
    }

    public void onFailed(String url) {
        AlxLog.error(AlxLogLevel.ERROR, "AlxClickHandler", "cannot open:" + url);
        activity.trackViewTime = false;
    }
}
