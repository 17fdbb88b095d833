// Stand-in for the TopOn SDK (com.anythink), which is not served: a plain ad SDK with only the members
// that the TopOn MAX adapter calls. Its ads load from what they are given (see StandInSdk).
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInSdk;
import com.anythink.core.basead.adx.api.ATAdxBidFloorInfo;

import java.util.Map;

/** The loader of native ads of one placement. */
public class ATNative {

    private final String placementId;
    private ATNativeNetworkListener listener;
    private Map<String, Object> localExtra;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setAdListener(ATNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void setTKExtra(Map<String, Object> tkExtra) {
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void makeAdRequest(ATAdxBidFloorInfo bidFloorInfo) {
        AdError error = StandInSdk.load(placementId, localExtra);
        if (error == null) {
            listener.onNativeAdLoaded();
        } else {
            listener.onNativeAdLoadFail(error);
        }
    }

    public ATAdStatusInfo checkAdStatus() {
        return StandInSdk.status(placementId);
    }

    /** Hands out the loaded ad, which leaves the placement's cache; null when none is loaded. */
    public NativeAd getNativeAd() {
        ATAdInfo ad = StandInSdk.take(placementId);
        return ad != null ? new NativeAd(ad) : null;
    }
}
