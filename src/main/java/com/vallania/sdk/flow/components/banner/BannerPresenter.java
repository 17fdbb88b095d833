/*
 * Loads and shows an HTML or MRAID creative through an AdViewController. loadAd picks its host
 * from the model: the AdActivity's container when there is an activity, otherwise parent, which
 * must then be set first. The controller is stored in the flow context under "view_control", where
 * EndCardBannerComponent later takes it, and destroy removes it and releases the model. Controller
 * callbacks track impressions, send clicks as "template_click" messages, report load failures to
 * the executor as a failed result, and turn a close from the creative into a tracked close.
 */
package com.vallania.sdk.flow.components.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallania.sdk.base.common.banner.BannerComponentListener;
import com.vallania.sdk.base.common.mraid.ExpandOverlay;
import com.vallania.sdk.base.common.mraid.MraidWebView;
import com.vallania.sdk.base.common.util.ComponentErrorReporter;
import com.vallania.sdk.base.common.view.AdViewController;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.ComponentExecutor;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.flow.model.ComponentMessage;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackManager;

import org.json.JSONObject;

/**
 * Shows an HTML or MRAID creative: in the ad activity's container for an interstitial, or in
 * the given parent for a banner. Clicks go to the message "template_click" with their url;
 * the interstitial's close button shows after the ad's countdown.
 */
public class BannerPresenter implements BannerComponentListener {

    public final BannerModel model;
    public final ComponentContext componentContext;
    public final AdResponse adResponse;
    public final ComponentExecutor executor;
    public final JSONObject config;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public AdViewController adView;
    public BannerContainer container;
    public View closeView;
    public boolean closeEnabled;
    /**
     * Set by onLoadSuccess; volatile so that a read on another thread sees the write.
     */
    public volatile boolean loadDone;
    /**
     * Orientation from the host's configuration at load time, one of the
     * Configuration.ORIENTATION_* values.
     */
    public int lastOrientation;
    /** The banner's parent; null for an interstitial. */
    public ViewGroup parent;

    public BannerPresenter(BannerModel model, ComponentContext componentContext, AdResponse adResponse,
                           ComponentExecutor executor, JSONObject config) {
        this.model = model;
        this.componentContext = componentContext;
        this.adResponse = adResponse;
        this.executor = executor;
        this.config = config;
    }

    public void loadAd() {
        // Without an activity, parent must be non-null here, or this line throws a
        // NullPointerException.
        Context context = model.activity != null ? model.activity : parent.getContext();
        BannerViewContainer viewContainer = new BannerViewContainer(context);
        container = viewContainer;
        ViewGroup host = model.activity != null ? model.activity.container : parent;
        // The host is cleared so that the creative replaces whatever it showed before.
        host.removeAllViews();
        host.addView(viewContainer.contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        lastOrientation = context.getResources().getConfiguration().orientation;
        // The last argument is true only for an interstitial hosted in an activity.
        adView = new AdViewController(context, this, model.activity != null);
        // Stored in the context so that later scenes, such as the web end card, can reuse this
        // controller and its web view.
        componentContext.put("view_control", adView);
        // The markup comes from the response's adm, and isMraid selects the MRAID mode of the
        // load.
        MraidWebView webView = adView.load(adResponse.getAdm(), adResponse.isMraid());
        ((FrameLayout) viewContainer.contentView).addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TrackingApiProvider.callApi(componentContext, "trackAdLoad");
        // Only an interstitial gets a close button; a banner has none.
        if (model.activity != null) {
            TextView close = ExpandOverlay.closeButton(context, v -> close("button_click"));
            close.setVisibility(View.GONE);
            ((FrameLayout) viewContainer.contentView).addView(close, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            closeView = close;
            // The countdown is in seconds: 3 gives 3000 ms, and a negative value is clamped to 0,
            // so the button shows on the next pass of the main loop.
            handler.postDelayed(() -> {
                closeEnabled = true;
                close.setVisibility(View.VISIBLE);
            }, Math.max(0, adResponse.getCountdown()) * 1000L);
        }
    }

    /** Tracks the close and lets the flow close the ad. */
    public void close(String closeType) {
        // is_rewarded is always false for closes tracked here.
        TrackManager.getInstance().track(new TrackEvent(componentContext, "close").putParam("close_type", closeType)
                .putParam("is_rewarded", Boolean.FALSE));
        if (executor != null) {
            executor.close();
        }
    }

    @Override
    public void onLoadSuccess() {
        loadDone = true;
    }

    @Override
    public void onAdShow() {
        TrackingApiProvider.callApi(componentContext, "trackImpression");
    }

    @Override
    public void onTemplateClick(String url) {
        // Both the dispatcher and the executor may be null, and each step is skipped when its
        // target is missing.
        if (componentContext.eventDispatcher != null) {
            componentContext.eventDispatcher.dispatch("adClick", null);
        }
        if (executor != null) {
            ComponentMessage message = new ComponentMessage();
            message.eventName = "template_click";
            message.params.put("config", config);
            message.params.put("clickUrl", url);
            executor.sendMessage(message);
        }
    }

    @Override
    public void onClose() {
        close("creative");
    }

    @Override
    public void onLoadFailed(ComponentError error) {
        // The error is reported and then returned as a failed result, which the executor uses to
        // send the flow on.
        ComponentErrorReporter.report(componentContext, error);
        if (executor != null) {
            executor.onResult(false, error);
        }
    }

    @Override
    public void onShowFailed(ComponentError error) {
        // Unlike a load failure, a show failure is only reported and does not end the component.
        ComponentErrorReporter.report(componentContext, error);
    }

    @Override
    public void onRenderProcessGone(RenderProcessGoneDetail detail, boolean wasShowingAndReady) {
        // Any render process loss counts as a load failure with code 40004, whatever
        // wasShowingAndReady says.
        onLoadFailed(new ComponentError(40004, "web render process gone"));
    }

    public void destroy() {
        // Cancels a pending close-button reveal before the views go away.
        handler.removeCallbacksAndMessages(null);
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        // Removed even when adView was already null, so calling destroy again leaves no stale
        // controller in the context.
        componentContext.remove("view_control");
        model.release();
    }
}
