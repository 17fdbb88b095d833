/*
 * Configures a WebView for ad pages that run scripts, keep DOM storage, play media without a tap
 * and let the host layout show behind them.
 */
package com.dalmeria.sdk.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web view an ad page runs in: scripts on, no zoom, see-through.
 */
public final class AdWebView extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        // Lets video or audio in the page start without a user gesture.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Areas the page leaves undrawn show the parent's content.
        setBackgroundColor(Color.TRANSPARENT);
    }
}
