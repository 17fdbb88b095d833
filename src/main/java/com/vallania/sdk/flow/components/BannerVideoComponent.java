/*
 * Runs the "banner_video" scene. It takes the banner view and the ad response from the flow
 * context, builds a BannerVideoContainer with a VideoPlayPresenter over it, puts the container's
 * root view into the banner in place of whatever was there, and starts playback. When the root
 * view is detached from its window, the presenter's onDestroyed is called. A missing input or any
 * exception during setup is logged and reported to the executor as a failure with code 30102.
 */
package com.vallania.sdk.flow.components;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.maticoo.sdk.ad.banner.BannerAd;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.video.BannerVideoContainer;
import com.vallania.sdk.flow.components.video.VideoPlayPresenter;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.ComponentExecutor;
import com.vallania.sdk.flow.model.ComponentError;

import org.json.JSONObject;

/**
 * Plays a video banner in the app's {@link BannerAd} (context value "banner_ad"); the player is
 * released when the banner leaves the window.
 */
@SceneComponent("banner_video")
public class BannerVideoComponent extends BaseComponent {

    public VideoPlayPresenter presenter;

    @Override
    public final void start(ComponentContext context, ComponentExecutor executor, JSONObject config) {
        try {
            componentConfig = config;
            BannerAd bannerAd = (BannerAd) context.get("banner_ad");
            AdResponse adResponse = (AdResponse) context.get("show_ad");
            if (bannerAd == null || adResponse == null) {
                throw new Exception("banner_ad or show_ad is missing");
            }
            // Set only when absent, so a start time recorded by an earlier step is kept.
            // elapsedRealtime counts from boot and is not changed by wall-clock changes.
            if (context.get("loadStartTime") == null) {
                context.put("loadStartTime", SystemClock.elapsedRealtime());
            }
            BannerVideoContainer container = new BannerVideoContainer(context);
            presenter = new VideoPlayPresenter(container, context, adResponse, executor, config, -1L);
            // The banner is cleared first so that it holds only this ad's view.
            bannerAd.removeAllViews();
            bannerAd.addView(container.rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The listener is added after the view is in the banner, so only a later detach
            // triggers it.
            container.rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    presenter.onDestroyed();
                }
            });
            presenter.startPlay();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to show banner video", e);
            // The error text includes the exception message, for example "banner video: banner_ad
            // or show_ad is missing".
            notifyResult(executor, false, ComponentError.createCustomInternalMsg(30102, "banner video: " + e.getMessage()), context);
        }
    }
}
