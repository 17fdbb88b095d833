/*
 * Resolves a method name to the ad's tracking urls and fires each non-empty one on a background
 * executor; the outcome is only logged. The ad comes from the context's "show_ad" entry. The
 * static callApi helpers let other providers trigger tracking without a callback. An
 * "impression_sent" flag in the context stops a second impression from firing for the same
 * context.
 */
package com.vallania.sdk.flow.api;

import android.text.TextUtils;

import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.Icon;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.model.ComponentMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fires the ad's tracking urls (the "tracking" object of the ad, event to url list):
 * trackAdLoad ("load"), trackImpression ("impression"; it also tells the ad's listener onAdShow,
 * once), trackEndCardImpression ("endcard_impression"), trackVideoEvent ("video_" + the event)
 * and trackAdChoiceView (the ad-choices icon's view tracking).
 */
public class TrackingApiProvider implements ApiProvider {

    /** Runs a tracking method for the context's ad. */
    public static void callApi(FlowContext context, String method) {
        callApi(context, method, null);
    }

    /**
     * Goes through the registry, so whatever is registered under "Tracking" is what runs; a
     * context that isn't a ComponentContext is ignored.
     */
    public static void callApi(FlowContext context, String method, Object data) {
        ApiProvider provider = ApiRegistry.INSTANCE.getProvider("Tracking");
        if (provider != null && context instanceof ComponentContext) {
            provider.execute(method, data, null, (ComponentContext) context, false, null);
        }
    }

    @Override
    public void execute(String method, Object data, ComponentMessage message, ComponentContext context,
                        boolean priorExecution, ApiResultCallback callback) {
        // No context, or no "show_ad" entry, leaves the url list empty, and the callback still
        // gets 0.
        AdResponse ad = context == null ? null : (AdResponse) context.get("show_ad");
        List<String> urls = new ArrayList<>();
        if (ad != null && method != null) {
            JSONObject tracking = ad.json.optJSONObject("tracking");
            String key = null;
            switch (method) {
                case "trackAdLoad":
                    key = "load";
                    break;
                case "trackImpression":
                    key = "impression";
                    // The flag is set before onAdShow is dispatched, so a repeated trackImpression
                    // takes the else branch and fires no urls.
                    if (context.get("impression_sent") == null) {
                        context.put("impression_sent", Boolean.TRUE);
                        if (context.eventDispatcher != null) {
                            context.eventDispatcher.dispatch("onAdShow", null);
                        }
                    } else {
                        key = null;
                    }
                    break;
                case "trackEndCardImpression":
                    key = "endcard_impression";
                    break;
                case "trackVideoEvent":
                    Object event = data instanceof Map ? ((Map) data).get("video_event") : null;
                    // Example: data {video_event: "start"} gives key "video_start"; data without
                    // the entry, or data that isn't a Map, gives no key and so no urls.
                    key = event == null ? null : "video_" + event;
                    break;
                case "trackAdChoiceView":
                    Icon[] icons = ad.getVideoResponse() == null ? null : ad.getVideoResponse().getIcon();
                    // Only the first icon is used, and only when its view-tracking url is
                    // non-empty; this case never sets a key.
                    if (icons != null && icons.length > 0 && icons[0] != null && !TextUtils.isEmpty(icons[0].getViewTracking())) {
                        urls.add(icons[0].getViewTracking());
                    }
                    break;
                default:
                    break;
            }
            // A missing tracking object, or no array under the key, adds nothing.
            JSONArray list = tracking == null || key == null ? null : tracking.optJSONArray(key);
            for (int i = 0; list != null && i < list.length(); i++) {
                urls.add(list.optString(i));
            }
        }
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                ExecutorManager.executeInBackground(() -> fire(url), "Tracking");
            }
        }
        if (callback != null) {
            // The count includes the empty entries skipped above, so three collected urls with one
            // empty answer 3 while two requests go out.
            callback.onResult(urls.size());
        }
    }

    /**
     * Opens a default GET connection. Reading the response code is what sends the request, and the
     * body is never read. Both timeouts are 10 seconds, and the connection is disconnected in
     * every case.
     */
    private static void fire(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.getResponseCode();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [Tracking] " + url + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
