// Stand-in for the TopOn SDK (com.anythink), which is not served: a plain ad SDK with only the members
// that the TopOn MAX adapter calls. Its ads load from what they are given (see StandInSdk).
// Not a TopOn class: what the stand-in's interstitial and rewarded ads share.
package com.anythink.core.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.basead.adx.api.ATAdxBidFloorInfo;

import java.util.Map;

/** A full-screen ad of one placement. Its show plays the ad through at once. */
public abstract class StandInFullScreenAd {

    private final String placementId;
    private Map<String, Object> localExtra;

    protected StandInFullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    protected abstract void loaded(AdError error);

    protected abstract void played(ATAdInfo ad);

    public void setTKExtra(Map<String, Object> tkExtra) {
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void load(Context context, ATAdxBidFloorInfo bidFloorInfo) {
        loaded(StandInSdk.load(placementId, localExtra));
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
            played(ad);
        }
    }
}
