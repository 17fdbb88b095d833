/*
 * Keeps tracking events in one bounded list shared through the single instance, logs each event,
 * and posts it on a background executor when endpoint holds a url at that moment. The same lock
 * guards adds and the copies that readers get.
 */
package com.vallania.sdk.track;

import android.text.TextUtils;

import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the latest events and posts each one as JSON to the tracking endpoint, when one is set.
 */
public final class TrackManager {

    private static final TrackManager INSTANCE = new TrackManager();
    /**
     * The cap on kept events: adding the 201st drops the oldest, so the list never holds more than
     * 200.
     */
    private static final int KEEP = 200;

    /** The tracking server's url; none by default, so events are only kept and logged. */
    public volatile String endpoint;
    private final List<TrackEvent> events = new ArrayList<>();

    public static TrackManager getInstance() {
        return INSTANCE;
    }

    public void track(TrackEvent event) {
        if (event == null) {
            return;
        }
        synchronized (events) {
            events.add(event);
            if (events.size() > KEEP) {
                events.remove(0);
            }
        }
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "track " + event);
        // The volatile field is read once, so the emptiness check and the post use the same url
        // even if another thread changes it in between.
        String url = endpoint;
        if (!TextUtils.isEmpty(url)) {
            ExecutorManager.executeInBackground(() -> post(url, event), "TrackManager");
        }
    }

    /** The kept events, oldest first. */
    public List<TrackEvent> events() {
        synchronized (events) {
            // A copy, so callers can iterate without the lock while track keeps adding.
            return new ArrayList<>(events);
        }
    }

    private static void post(String url, TrackEvent event) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(event.toString().getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
        } catch (Exception e) {
            // Any failure, such as a malformed url, is only logged. The event stays in the kept
            // list and is not posted again, and the response code read above is never checked.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "track post failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
