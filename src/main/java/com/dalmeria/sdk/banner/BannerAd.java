/*
 * A banner ad built on AdContainer. It owns one AdViewHolder and one MraidBridge, and gives
 * callers a FrameLayout wrapping the holder's view. onDisplayed posts a load to the main handler
 * when the holder has not loaded yet, and starts view tracking for the BANNER type.
 * releaseResources marks "ad_destroy" once, cancels the pending hide task and releases the holder
 * on the main thread, posting a DestroyTask when called from another thread. getAdContainer
 * refuses expired or destroyed ads and otherwise builds its container once and reuses it.
 */
package com.dalmeria.sdk.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.dalmeria.sdk.action.AdBridge;
import com.dalmeria.sdk.auction.ViewabilityListener;
import com.dalmeria.sdk.bid.AdFormat2;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.bid.App;
import com.dalmeria.sdk.interstitial.DisplayHandler;
import com.dalmeria.sdk.config.AdConfigStore;
import com.dalmeria.sdk.component.AdRenderer;
import com.dalmeria.sdk.AdError;
import com.dalmeria.sdk.load.AdBaseParams;
import com.dalmeria.sdk.load.AdContainer;
import com.dalmeria.sdk.request.RequestQueue;
import com.dalmeria.sdk.report.AdEventReporter;
import com.dalmeria.sdk.thread.MainHandler;
import com.dalmeria.sdk.touch.ActivityTracker;
import com.dalmeria.sdk.touch.AdSize;
import com.dalmeria.sdk.util.ActivityUtils;

import java.lang.ref.Reference;

public class BannerAd extends AdContainer implements ViewabilityListener {
    public final AdViewHolder viewHolder;
    public FrameLayout adContainer;
    public AdRenderer renderer;
    public final MraidBridge bridge;
    /**
     * The screen showing the ad full screen, told when the page asks to close.
     */
    public DisplayHandler displayHandler;

    public BannerAd(Context context, AdBaseParams params, AdRequest2 request, AdConfigStore config, RequestQueue queue, AdEventReporter eventSender, long timeout) {
        super(context, params, request, config, queue, eventSender, timeout);
        AdFormat2 adType = adData.getAdType();
        // Example: a BANNER request gets layout mode 1; INSTL or RW_VIDEO gets mode 2, which lets
        // the web view fill its parent when no size is given.
        viewHolder = new AdViewHolder(this.context, this, adData, adType != AdFormat2.INSTL && adType != AdFormat2.RW_VIDEO ? 1 : 2, new ViewTracker(this));
        bridge = new MraidBridge(this);
    }

    @Override
    public final AdBridge getBridge() {
        return bridge;
    }

    @Override
    public Context getContext() {
        // Prefers the activity holding the ad's view, then the activity tracked as current, then
        // the stored context. getView creates the root frame as a side effect if it does not exist
        // yet.
        Activity activity = null;
        try {
            View view = viewHolder.getView();
            activity = ActivityUtils.findActivity(view);
        } catch (Exception e) {
        }
        if (activity == null) {
            // The reference can be cleared, so get() may return null, and the stored context is
            // used then.
            Reference activityRef = ActivityTracker.currentActivity;
            if (activityRef != null) {
                activity = (Activity) activityRef.get();
            }
        }
        if (activity != null) return activity;
        return context;
    }

    @Override
    public final AdSize getAdSize() {
        // A null app uses the default instance. AdViewHolder sizes the web view only when both
        // values are positive.
        App app = adData.app;
        if (app == null) {
            app = App.DEFAULT_INSTANCE;
        }
        return new AdSize(app.width, app.height);
    }

    @Override
    public final void releaseResources() {
        // The destroy mark and the listener reset happen only on the first call. Later calls still
        // cancel the hide task and release the holder.
        if (!eventLog.hasEvent("ad_destroy")) {
            eventLog.markEvent("ad_destroy", true);
            listener = null;
        }
        Handler handler = MainHandler.handler;
        // Cancels any queued hide and clears the flag so no hide runs against views that are being
        // released.
        handler.removeCallbacks(pendingHider.hideTask);
        pendingHider.pending = false;
        if (viewHolder != null) {
            // View teardown must run on the main thread, so a call from any other thread is posted
            // there.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                viewHolder.release();
            } else {
                handler.post(new DestroyTask(viewHolder));
            }
        }
    }

    @Override
    public final void onDisplayed() {
        if (!viewHolder.loaded) {
            long nowTime = System.currentTimeMillis();
            // preload is false here because the load comes from display, not from the factory's
            // early load.
            LoadContext loadContext = new LoadContext(this, nowTime, false);
            LoadTask loadTask = new LoadTask(this, false, loadContext);
            MainHandler.handler.post(loadTask);
        }
        // Only the BANNER type starts view tracking on display.
        if (adData.getAdType() == AdFormat2.BANNER) {
            ViewTracker.track(this, null);
        }
    }
    public final FrameLayout getAdContainer() {
        Handler handler = MainHandler.handler;
        Looper.myLooper();
        Looper.getMainLooper();
        // Expired is checked before destroyed; each case reports its own error and returns null.
        if (isExpired()) {
            reportDisplayFailure(AdError.EXPIRED);
            return null;
        }

        if (eventLog.hasEvent("ad_destroy")) {
            reportDisplayFailure(AdError.DESTROYED);
            return null;
        }

        // Later calls return the same container. The view is added, onViewCreated runs and the
        // hider is attached only when the container is first built.
        if (adContainer != null) {
            return adContainer;
        }


        if (viewHolder == null) return null;
        View view = viewHolder.getView();

        if (adContainer == null) {
            adContainer = new FrameLayout(view.getContext());
        }
        // Clearing first makes the holder's view the container's only child.
        adContainer.removeAllViews();
        adContainer.addView(view);
        onViewCreated();
        pendingHider.attach(adContainer);
        return adContainer;
    }

    /**
     * The ad's view is made: the ad counts as rendered.
     */
    public final void onViewCreated() {
        masterRendered();
    }

    @Override
    public final String getCreativeId() {
        // Returns the publisher id from the holder's ad data, or an empty string when the holder
        // or its data is null.
        if (viewHolder != null) {
            AdRequest2 adData = viewHolder.adData;
            if (adData != null) {
                return adData.getPublisherId();
            }
        }
        return "";
    }

    @Override
    public final void reportImpression(float duration) {
        // The superclass report runs on every call. The call into the page runs at most once
        // because of impressionSent.
        super.reportImpression(duration);
        if (viewHolder != null && !viewHolder.impressionSent) {
            viewHolder.impressionSent = true;
            if (viewHolder.impressionReady && viewHolder.webView != null) {

                // Invokes the page's own onViewImpression function. If impressionReady was still
                // false, the flag is set anyway and the call is not retried.
                viewHolder.webView.loadUrl("javascript:onViewImpression()");
            }
        }
    }
}
