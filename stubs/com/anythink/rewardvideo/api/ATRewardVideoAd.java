// Stand-in for the TopOn SDK (com.anythink), which is not served: a plain ad SDK with only the members
// that the TopOn MAX adapter calls. Its ads load from what they are given (see StandInSdk).
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInSdk;
import com.anythink.core.basead.adx.api.ATAdxBidFloorInfo;

import java.util.Map;

/** Its show plays the video to the end at once: start, end, reward, close. */
public class ATRewardVideoAd {

    private final String placementId;
    private ATRewardVideoListener listener;
    private Map<String, Object> localExtra;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void setTKExtra(Map<String, Object> tkExtra) {
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void load(Context context, ATAdxBidFloorInfo bidFloorInfo) {
        AdError error = StandInSdk.load(placementId, localExtra);
        if (error == null) {
            listener.onRewardedVideoAdLoaded();
        } else {
            listener.onRewardedVideoAdFailed(error);
        }
    }

    public ATAdStatusInfo checkAdStatus() {
        return StandInSdk.status(placementId);
    }

    public boolean isAdReady() {
        return checkAdStatus().getATTopAdInfo() != null;
    }

    public void show(Activity activity) {
        ATAdInfo ad = StandInSdk.take(placementId);
        if (ad != null) {
            listener.onRewardedVideoAdPlayStart(ad);
            listener.onRewardedVideoAdPlayEnd(ad);
            listener.onReward(ad);
            listener.onRewardedVideoAdClosed(ad);
        }
    }
}
