/*
 * Runs the "banner_view" scene. It reads the banner view and the ad response from the flow context
 * and builds a BannerPresenter over a BannerModel that has no activity and id -1. It sets the
 * banner as the presenter's parent and loads the creative into it. The presenter is destroyed when
 * the banner is detached from its window. Failures are logged and reported as result code 30102.
 */
package com.vallania.sdk.flow.components;

import android.view.View;

import com.maticoo.sdk.ad.banner.BannerAd;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.banner.BannerModel;
import com.vallania.sdk.flow.components.banner.BannerPresenter;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.ComponentExecutor;
import com.vallania.sdk.flow.model.ComponentError;

import org.json.JSONObject;

/**
 * Shows an HTML or MRAID banner in the app's {@link BannerAd} (context value "banner_ad"); it is
 * destroyed when the banner leaves the window.
 */
@SceneComponent("banner_view")
public class BannerViewComponent extends BaseComponent {

    public BannerPresenter presenter;

    @Override
    public final void start(ComponentContext context, ComponentExecutor executor, JSONObject config) {
        try {
            componentConfig = config;
            BannerAd bannerAd = (BannerAd) context.get("banner_ad");
            AdResponse adResponse = (AdResponse) context.get("show_ad");
            if (bannerAd == null || adResponse == null) {
                throw new Exception("banner_ad or show_ad is missing");
            }
            // A null activity makes BannerPresenter host the creative in its parent instead of an
            // AdActivity container, and skip the close button.
            presenter = new BannerPresenter(new BannerModel(null, context, -1L), context, adResponse, executor, config);
            // Must be set before loadAd, which reads parent whenever the model has no activity.
            presenter.parent = bannerAd;
            presenter.loadAd();
            bannerAd.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // The listener removes itself first, so each registration destroys the
                    // presenter only once.
                    v.removeOnAttachStateChangeListener(this);
                    presenter.destroy();
                }
            });
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to show banner", e);
            notifyResult(executor, false, ComponentError.createCustomInternalMsg(30102, "banner: " + e.getMessage()), context);
        }
    }
}
