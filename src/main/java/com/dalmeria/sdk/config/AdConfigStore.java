/*
 * Sends each tracker's URL as one GET on the executor, a pool of two threads by default, reading
 * only the status code before disconnecting. A null tracker or URL is skipped. Any exception,
 * including a malformed URL, is swallowed with no retry.
 */
package com.dalmeria.sdk.config;

import com.dalmeria.sdk.tracker.Tracker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Sends tracking URLs: one GET each, on its own threads; a failed send is dropped.
 */
public class AdConfigStore {
    public final Executor executor;

    public AdConfigStore() {
        this(Executors.newFixedThreadPool(2));
    }

    public AdConfigStore(Executor executor) {
        this.executor = executor;
    }

    public void dispatch(final Tracker tracker) {
        if (tracker == null || tracker.url == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                get(tracker.url);
            }
        });
    }

    static void get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second connect and read limits stop a stalled server from holding a pool thread
            // indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode sends the request and waits for the status; the body is never read.
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception ignored) {
        }
    }
}
