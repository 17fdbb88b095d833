/*
 * Close handler that VideoInterstitialView.dismissAllowed puts on the end card's countdown button.
 * On close it tries to hand the screen to the native overlay. The overlay takes over when it
 * exists, is not a PersistentAdRenderer and attaches over the end card; it then gets a
 * DismissListener on its own close button and the tag layout is hidden. In every other case the
 * activity is finished.
 */
package com.dalmeria.sdk.interstitial;

import android.view.View;

import com.dalmeria.sdk.common.view.OnCloseListener;
import com.dalmeria.sdk.component.AdRenderer;
import com.dalmeria.sdk.component.CountdownAdRenderer;
import com.dalmeria.sdk.overlay.PersistentAdRenderer;

public final class CloseListener implements OnCloseListener {
    public final VideoInterstitialView host;

    public CloseListener(VideoInterstitialView host) {
        this.host = host;
    }

    @Override
    public final void onClose() {
        // Records whether the overlay took over; it stays false unless attachTo returns true, and
        // false leads to finishing the activity.
        boolean z = false;
        VideoInterstitialView videoInterstitialView = this.host;
        CountdownAdRenderer adRenderer = videoInterstitialView.endCardPresenter;
        AdRenderer adRenderer2 = videoInterstitialView.nativeOverlayPresenter;
        if (!(adRenderer2 == null || (adRenderer2 instanceof PersistentAdRenderer))) {
            // The listener is installed before attachTo, so it stays on the overlay's button even
            // when attaching fails.
            adRenderer2.countDownButton.setOnCloseListener(new DismissListener(videoInterstitialView));
            if (videoInterstitialView.nativeOverlayPresenter.attachTo(adRenderer)) {
                videoInterstitialView.nativeOverlayPresenter.getClass();
                View view = videoInterstitialView.tagLayout;
                if (view != null) {
                    // 4 is View.INVISIBLE: the tag layout is hidden but still takes up its layout
                    // space.
                    view.setVisibility(4);
                }
                z = true;
            }
        }
        if (!z) {
            this.host.activity.finish();
        }
    }
}
