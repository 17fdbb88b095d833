package com.vallania.sdk.track;

import android.os.SystemClock;

import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.Companion;
import com.vallania.sdk.flow.context.FlowContext;

/**
 * Events of an end card web view's load.
 */
public final class TrackReporter {

    private TrackReporter() {
    }

    public static void reportAdStart(AdResponse adResponse, FlowContext context) {
        TrackManager.getInstance().track(new TrackEvent(adResponse, context, "endcard_show"));
    }

    /** A failed end card load, with its reason and how long it ran since loadStart (elapsed ms). */
    public static void reportLoadFailed(Companion companion, String reason, long loadStart, FlowContext context) {
        TrackManager.getInstance().track(new TrackEvent(context, "endcard_load_failed")
                .putParam("web_load_type", companion != null && companion.getEndCardMraid() == 1 ? "mraid" : "html")
                .putParam("describe", reason)
                .putParam("duration", SystemClock.elapsedRealtime() - loadStart)
                .putExtra("endcard_webview_type", companion != null ? companion.getEndCardType() : 0));
    }
}
