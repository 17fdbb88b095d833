/*
 * Applies a visibility request from the MRAID controller to the BannerAd view that encloses the
 * banner content, when the listener is a banner presenter. A value of 4 hides that BannerAd with
 * GONE and leaves the presenter's loadDone set. Any other value acts only if loadDone was already
 * set: it shows a GONE BannerAd again and clears loadDone.
 */
package com.vallania.sdk.base.common.mraid;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.maticoo.sdk.ad.banner.BannerAd;
import com.vallania.sdk.base.common.banner.BannerComponentListener;
import com.vallania.sdk.base.common.banner.ComponentListener;
import com.vallania.sdk.flow.components.banner.BannerContainer;
import com.vallania.sdk.flow.components.banner.BannerPresenter;
import com.vallania.sdk.flow.components.banner.BannerViewContainer;

public final class VisibilityTask implements Runnable {
    public final MraidController controller;
    public final int visibility;

    public VisibilityTask(MraidController mraidController, int i) {
        this.controller = mraidController;
        this.visibility = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        View view;
        ComponentListener componentListener = this.controller.componentListener;
        int i = this.visibility;
        if (componentListener instanceof BannerComponentListener) {
            // The listener is cast to BannerPresenter to reach loadDone and the container.
            BannerPresenter bannerPresenter = (BannerPresenter) ((BannerComponentListener) componentListener);
            if (bannerPresenter.loadDone || i == 4) {
                // loadDone is set before the early returns below, so it stays true when no content
                // view or BannerAd is found.
                bannerPresenter.loadDone = true;
                BannerContainer container = bannerPresenter.container;
                if (!(container instanceof BannerViewContainer) || (view = ((BannerViewContainer) container).contentView) == null) {
                    return;
                }
                // Walk up at most six parents looking for the enclosing BannerAd
                int i2 = 0;
                View view2 = null;
                while (true) {
                    // Example: if the BannerAd is the content view's third ancestor, i2 takes the
                    // values 0, 1 and 2, and view2 is set on the third pass; a null or
                    // non-ViewGroup parent, or six misses, leaves view2 null.
                    if (i2 < 6) {
                        ViewParent parent = view.getParent();
                        if (parent instanceof BannerAd) {
                            view2 = (BannerAd) parent;
                            break;
                        } else if (parent instanceof ViewGroup) {
                            view = (View) parent;
                            i2++;
                            continue;
                        }
                    }
                    break;
                }
                if (view2 == null) {
                    return;
                }
                if (i == 4) {
                    // 8 is View.GONE; loadDone stays true, so the next request with another value
                    // shows the ad again.
                    view2.setVisibility(8);
                    return;
                }
                // 0 is View.VISIBLE; an ad that is hidden but not GONE is left as it is.
                if (view2.getVisibility() == 8) {
                    view2.setVisibility(0);
                }
                // With loadDone cleared, later requests with values other than 4 do nothing until
                // a 4 arrives.
                bannerPresenter.loadDone = false;
            }
        }
    }
}
