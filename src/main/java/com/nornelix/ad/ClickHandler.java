package com.nornelix.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Handles an ad click: fires the click tracking URLs and opens the clicked URL (landing page,
 * store or deep link) in the app that handles it.
 */
public final class ClickHandler {

    private ClickHandler() {
    }

    public static void handleClick(Context context, List<String> clickTrackers, String url, ClickCallback callback) {
        TrackingUtils.sendUrls(clickTrackers, null, "click");
        try {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("empty url");
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            if (callback != null) {
                callback.onOpened(url);
            }
        } catch (Exception e) {
            AlxLog.exception("AlxClickHandler", e);
            if (callback != null) {
                callback.onFailed(url);
            }
        }
    }
}
