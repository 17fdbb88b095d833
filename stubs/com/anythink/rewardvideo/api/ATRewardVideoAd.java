// Stand-in for the TopOn SDK (com.anythink), which is not served: a plain ad SDK with only the members
// that the TopOn MAX adapter calls. Its ads load from what they are given (see StandInSdk).
package com.anythink.rewardvideo.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInFullScreenAd;

/** Its show plays the video to the end: start, end, reward, close. */
public class ATRewardVideoAd extends StandInFullScreenAd {

    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loaded(AdError error) {
        if (error == null) {
            listener.onRewardedVideoAdLoaded();
        } else {
            listener.onRewardedVideoAdFailed(error);
        }
    }

    @Override
    protected void played(ATAdInfo ad) {
        listener.onRewardedVideoAdPlayStart(ad);
        listener.onRewardedVideoAdPlayEnd(ad);
        listener.onReward(ad);
        listener.onRewardedVideoAdClosed(ad);
    }
}
