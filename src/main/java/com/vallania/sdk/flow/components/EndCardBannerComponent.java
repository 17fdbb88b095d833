/*
 * Runs the "endcard1_webview" scene inside the AdActivity found in the flow context. It takes the
 * AdViewController stored under "view_control", moves its web view into the activity's container,
 * and makes itself both the activity's lifecycle listener and the controller's click listener. It
 * dispatches the end card show event once per activity, tracks an end card impression on every
 * start, and shows a close button after the ad's countdown. Clicks are sent as "endcard_click"
 * messages; a close by button, creative or back press ends the flow through executor.finish.
 */
package com.vallania.sdk.flow.components;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallania.sdk.base.common.banner.ComponentListener;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.mraid.ExpandOverlay;
import com.vallania.sdk.base.common.mraid.MraidWebView;
import com.vallania.sdk.base.common.view.AdViewController;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.ComponentExecutor;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.flow.model.ComponentMessage;

import org.json.JSONObject;

/**
 * Shows the end card web view that was loaded during the video ("view_control"). Its clicks go
 * to the message "endcard_click" with their url; its close button shows after the countdown.
 */
@SceneComponent("endcard1_webview")
public class EndCardBannerComponent extends BaseViewComponent implements ComponentListener {

    public ComponentContext flowContext;
    public ComponentExecutor executor;
    public AdViewController adView;
    public View closeView;
    public boolean closeEnabled;
    /**
     * Bound to the main looper, so the delayed close-button reveal always runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void start(ComponentContext context, ComponentExecutor executor, JSONObject config) {
        this.flowContext = context;
        this.executor = executor;
        this.componentConfig = config;
        try {
            AdActivity activity = (AdActivity) context.get("activity");
            adView = (AdViewController) context.get("view_control");
            MraidWebView webView = adView == null ? null : adView.getWebView();
            if (activity == null || webView == null) {
                throw new Exception("end card web view or activity is missing");
            }
            // Set before the views are swapped, so back presses and onDestroy reach this component
            // from here on.
            activity.lifecycleListener = this;
            adView.clickListener = this;
            // The container is cleared so the previous scene's views no longer show behind the end
            // card.
            activity.container.removeAllViews();
            // A View can have only one parent, and addView throws IllegalStateException if the web
            // view is still attached to its old container.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            activity.container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            TextView close = ExpandOverlay.closeButton(activity, v -> close("button_click"));
            close.setVisibility(View.GONE);
            activity.container.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            closeView = close;
            if (!activity.endCardShown) {
                // The type is stored before the dispatch so that handlers of onEndCardShow can
                // read it from the context.
                context.put("endcard_type", 3);
                context.eventDispatcher.dispatch("onEndCardShow", null);
                activity.endCardShown = true;
            }
            TrackingApiProvider.callApi(context, "trackEndCardImpression");
            // The web view listener may be absent, in which case no ad start is reported.
            if (adView.webViewListener != null) {
                adView.webViewListener.reportAdStart();
            }
            AdResponse ad = (AdResponse) context.get("show_ad");
            // The delay is the countdown in seconds converted to ms and clamped at 0. A countdown
            // of 5 gives 5000 ms; a negative countdown or a missing ad shows the button on the
            // next pass of the main loop.
            handler.postDelayed(() -> {
                closeEnabled = true;
                close.setVisibility(View.VISIBLE);
            }, Math.max(0, ad == null ? 0 : ad.getCountdown()) * 1000L);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to show web end card", e);
            notifyResult(executor, false, ComponentError.createCustomInternalMsg(30102, "web end card: " + e.getMessage()), context);
        }
    }

    @Override
    public void onTemplateClick(String url) {
        flowContext.eventDispatcher.dispatch("adClick", null);
        ComponentMessage message = new ComponentMessage();
        message.eventName = "endcard_click";
        message.params.put("config", componentConfig);
        message.params.put("clickUrl", url);
        executor.sendMessage(message);
    }

    @Override
    public void onClose() {
        close("creative");
    }

    /**
     * Pending reveals are cancelled so the close button does not appear after the flow is
     * finished.
     */
    public final void close(String type) {
        handler.removeCallbacksAndMessages(null);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardBannerComponent] close " + type);
        executor.finish();
    }

    @Override
    public final boolean onBackPressed() {
        if (closeEnabled) {
            close("back_press");
        }
        return false;
    }

    @Override
    public final void onDestroy() {
        // Drops the pending reveal so the handler does not touch views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }
}
