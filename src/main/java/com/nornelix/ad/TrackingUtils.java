/*
 * sendUrls queues one background task per non-empty URL, and each task calls send, which makes the
 * request, logs the response code with the event and request id, then disconnects. replaceMacro
 * works on its own and returns a new list that sendUrls can then fire.
 */
package com.nornelix.ad;

import android.text.TextUtils;

import com.nornelix.base.AlxLogLevel;
import com.nornelix.entity.AlxTracker;
import com.nornelix.internal.TaskRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fires tracking URLs (HTTP GET, in the background) and fills their macros.
 */
public final class TrackingUtils {

    private TrackingUtils() {
    }

    /** Sends each non-empty URL once; the tracker, when given, names the ad request in the log. */
    public static void sendUrls(List<String> urls, AlxTracker tracker, String event) {
        if (urls == null) {
            return;
        }
        String requestId = tracker == null ? null : tracker.requestId;
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                // Runs on a pool thread, so a failed request is only logged and never reaches the
                // caller.
                TaskRunner.run(() -> send(url, event, requestId));
            }
        }
    }

    public static List<String> replaceMacro(List<String> urls, String macro, String value) {
        List<String> result = new ArrayList<>();
        for (String url : urls) {
            // Nulls stay in place so indexes match the input; "a?t={VIEW_TIME}" with "{VIEW_TIME}"
            // and "12" gives "a?t=12".
            result.add(url == null ? null : url.replace(macro, value));
        }
        return result;
    }

    private static void send(String url, String event, String requestId) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            // Reading the response code sends the request; the body is never read.
            int code = connection.getResponseCode();
            AlxLog.debug(AlxLogLevel.MARK, "AlxTracking", event + " " + requestId + " " + code + ":" + url);
        } catch (Exception e) {
            AlxLog.error(AlxLogLevel.ERROR, "AlxTracking", event + " " + requestId + " failed:" + url + " " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
