package com.dalmeria.sdk.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web view of the in-app browser; a page that makes it fail does not end the app.
 */
public final class SafeWebView extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public SafeWebView(Activity activity) {
        super(activity);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }

    @Override
    public void loadUrl(String url) {
        try {
            super.loadUrl(url);
        } catch (RuntimeException ignored) {
        }
    }

    @Override
    public void destroy() {
        try {
            super.destroy();
        } catch (RuntimeException ignored) {
        }
    }
}
