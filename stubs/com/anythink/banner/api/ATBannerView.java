// Stand-in for the TopOn SDK (com.anythink), which is not served: a plain ad SDK with only the members
// that the TopOn MAX adapter calls. Its ads load from what they are given (see StandInSdk).
package com.anythink.banner.api;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInSdk;
import com.anythink.core.basead.adx.api.ATAdxBidFloorInfo;

import java.util.Map;

/**
 * A banner view of one placement. It takes the size of the local extras "key_width" and
 * "key_height" (px), shows the placement's loaded ad once refreshed, reports the show when it is
 * attached to a window, and a click on it.
 */
public class ATBannerView extends FrameLayout {

    private String placementId;
    private ATBannerListener listener;
    private Map<String, Object> localExtra;
    private ATAdInfo shownAd;

    public ATBannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null && shownAd != null) {
                listener.onBannerClicked(shownAd);
            }
        });
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void setTKExtra(Map<String, Object> tkExtra) {
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
        if (localExtra.get("key_width") instanceof Integer && localExtra.get("key_height") instanceof Integer) {
            setLayoutParams(new ViewGroup.LayoutParams((Integer) localExtra.get("key_width"), (Integer) localExtra.get("key_height")));
        }
    }

    public void setAdxBidFloorInfo(ATAdxBidFloorInfo bidFloorInfo) {
    }

    public void loadAd() {
        AdError error = StandInSdk.load(placementId, localExtra);
        if (error == null) {
            listener.onBannerLoaded();
        } else {
            listener.onBannerFailed(error);
        }
    }

    public ATAdStatusInfo checkAdStatus() {
        return StandInSdk.status(placementId);
    }

    /** Puts the placement's loaded ad into this view now, without waiting for the refresh time. */
    public void timeUpRefreshView() {
        ATAdInfo ad = StandInSdk.take(placementId);
        if (ad != null) {
            shownAd = ad;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null && shownAd != null) {
            listener.onBannerShow(shownAd);
        }
    }

    public void destroy() {
        listener = null;
        shownAd = null;
    }
}
