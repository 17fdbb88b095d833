/*
 * Dispatches VAST tracking URLs through an AdConfigStore. The static track builds a new store on
 * the given executor and sends each error URL with its [ERRORCODE] placeholder filled in. report
 * sends one URL tied to the ad view through the instance's dispatcher and records whether a click
 * was sent, while active follows updateState.
 */
package com.dalmeria.sdk.track;

import android.content.Context;

import com.dalmeria.sdk.bid.Filter;
import com.dalmeria.sdk.config.AdConfigStore;
import com.dalmeria.sdk.parse.AdData;
import com.dalmeria.sdk.parse.TrackingUrl;
import com.dalmeria.sdk.render.BaseAdView;
import com.dalmeria.sdk.report.BaseReporter;
import com.dalmeria.sdk.tracker.Tracker;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Sends the VAST trackers of a video ad: show, click, close and the error trackers.
 */
public final class ViewabilityTracker {
    public final BaseAdView adView;
    public final BaseReporter reporter;
    public final AdData adData;
    public final AdConfigStore dispatcher;
    public final Filter filter;
    public boolean active;
    public boolean reported;
    public boolean clickReported;
    public Object callback;

    public ViewabilityTracker(BaseAdView adView, BaseReporter reporter, AdData adData, AdConfigStore dispatcher, Filter filter) {
        this.adView = adView;
        this.reporter = reporter;
        this.adData = adData;
        this.dispatcher = dispatcher;
        this.filter = filter;
    }

    /**
     * Sends the VAST error trackers with [ERRORCODE] filled in.
     */
    public static void track(Context context, ExecutorService executor, int code, ArrayList<String> errorUrls) {
        // Null or empty lists return before any store is created.
        if (errorUrls == null || errorUrls.isEmpty()) {
            return;
        }
        AdConfigStore store = new AdConfigStore(executor);
        for (String url : errorUrls) {
            Tracker tracker = new Tracker();
            // Every occurrence of the placeholder is replaced: code 303 turns ...c=[ERRORCODE]
            // into ...c=303, and a URL without it is sent unchanged.
            tracker.url = url.replace("[ERRORCODE]", String.valueOf(code));
            store.dispatch(tracker);
        }
    }

    /**
     * Sends one VAST tracker; tag names the moment (va_show, va_cli, va_des).
     */
    public void report(TrackingUrl trackingUrl, String tag) {
        if (trackingUrl == null) {
            return;
        }
        // clickReported is set before dispatch and is never reset here; other tags leave it as it
        // was.
        if ("va_cli".equals(tag)) {
            clickReported = true;
        }
        Tracker tracker = new Tracker();
        tracker.ad = adView;
        tracker.url = trackingUrl.url;
        dispatcher.dispatch(tracker);
    }

    /**
     * State 1: the ad is on screen.
     */
    public void updateState(int state) {
        // Any state other than 1, such as 0 or 2, clears active.
        active = state == 1;
    }
}
