/*
 * Turns a click into an opened activity. execute reads finalUrl and redirectTimes from the
 * config's clickData. When a final url is given or no redirects are allowed, it opens at once on
 * the caller's thread. Otherwise followRedirects runs on a background thread and its result is
 * posted back to the main looper before open runs. open walks config.actions in order, starts the
 * first action whose intent launches without an exception, and reports onSuccess once, or onFailed
 * once when none works.
 */
package com.vallania.sdk.base.common;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.AdEventHandler;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Opens a click: resolves the url (the ad's final url, or by following up to redirectTimes
 * redirects), then tries the configured actions in order and tells the listener once.
 */
public class ClickExecutor {

    public final ClickConfig config;

    public ClickExecutor(ClickConfig config) {
        this.config = config;
    }

    public void execute(Context context, String clickUrl) {
        Map data = config.clickData;
        String finalUrl = data != null ? (String) data.get("finalUrl") : null;
        // redirectTimes counts only when it is stored as an Integer; a Long or String value gives
        // 0, so the click opens without resolving.
        int redirectTimes = data != null && data.get("redirectTimes") instanceof Integer ? (Integer) data.get("redirectTimes") : 0;
        // A non-empty finalUrl wins even when redirectTimes is positive; e.g. finalUrl set and
        // redirectTimes 3 opens finalUrl directly, with no network call.
        if (!TextUtils.isEmpty(finalUrl) || redirectTimes <= 0) {
            open(context, clickUrl, TextUtils.isEmpty(finalUrl) ? clickUrl : finalUrl);
            return;
        }
        // Only reached with non-null data, since redirectTimes > 0 needs it. The timeout must be a
        // Long, else 5000 ms; it is cast to int and used for both connect and read.
        long timeout = data.get("redirectTimeOut") instanceof Long ? (Long) data.get("redirectTimeOut") : 5000L;
        Handler main = new Handler(Looper.getMainLooper());
        ExecutorManager.executeInBackground(() -> {
            String resolved = followRedirects(clickUrl, redirectTimes, (int) timeout);
            // open starts activities, so it is posted back to the main thread.
            main.post(() -> open(context, clickUrl, resolved));
        }, "ClickExecutor");
    }

    /**
     * Follows Location headers up to maxRedirects times; stops at the first non-http location, a
     * non-redirect answer or an error.
     */
    public static String followRedirects(String url, int maxRedirects, int timeoutMs) {
        String current = url;
        for (int i = 0; i < maxRedirects; i++) {
            // After a custom-scheme location is taken, the next pass stops here and returns it.
            if (!UrlAction.isWeb(Uri.parse(current))) {
                break;
            }
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(current).openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                // An answer outside 3xx, or a redirect without a Location header, keeps current as
                // the result.
                if (code < 300 || code >= 400 || TextUtils.isEmpty(location)) {
                    break;
                }
                Uri next = Uri.parse(location);
                // A custom-scheme location (an app link) ends the chain there.
                current = next.getScheme() != null && !UrlAction.isWeb(next) ? location
                        : new URL(new URL(current), location).toString();
            } catch (Exception e) {
                // An error stops the chain, and the last url reached is returned, not the
                // original.
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ClickExecutor] redirect stopped: " + e);
                break;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return current;
    }

    private void open(Context context, String clickUrl, String finalUrl) {
        UrlAction last = null;
        Uri uri = Uri.parse(finalUrl);
        for (UrlAction action : config.actions) {
            if (!action.canHandle(uri)) {
                continue;
            }
            last = action;
            try {
                AdEventHandler.startActivity(context, action.intent(uri), "Unable to open " + uri);
                if (config.listener != null) {
                    config.listener.onSuccess(finalUrl, action);
                }
                return;
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ClickExecutor] " + action + " failed: " + e);
            }
        }
        if (config.listener != null) {
            // When no action could handle the uri, the listener gets the last configured action,
            // or OPEN_NATIVE_BROWSER when the list is empty.
            config.listener.onFailed(finalUrl, last != null ? last
                    : config.actions.isEmpty() ? UrlAction.OPEN_NATIVE_BROWSER : config.actions.get(config.actions.size() - 1));
        }
    }
}
