// Stand-in for the TopOn SDK (com.anythink), which is not served: a plain ad SDK with only the members
// that the TopOn MAX adapter calls. Its ads load from what they are given (see StandInSdk).
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInSdk;
import com.anythink.core.basead.adx.api.ATAdxBidFloorInfo;

import java.util.Map;

/** Its show plays the ad through at once: shown, then closed. */
public class ATInterstitial {

    private final String placementId;
    private ATInterstitialListener listener;
    private Map<String, Object> localExtra;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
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
            listener.onInterstitialAdLoaded();
        } else {
            listener.onInterstitialAdLoadFail(error);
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
            listener.onInterstitialAdShow(ad);
            listener.onInterstitialAdClose(ad);
        }
    }
}
