/*
 * Each bridge is bound to one web view by attach and reports to whichever LoadCallback the
 * container holds at that moment. A main-frame error stores its code in status, and a nonzero code
 * stops the success report, so a failed page gives onPageFailed, not onPageLoaded. Links are taken
 * over only while a callback is set.
 */
package com.dalmeria.sdk.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Follows the page of an ad's web view: tells the container's LoadCallback when it is loaded or
 * failed, and hands the links the page opens to the ad.
 */
public final class WebViewBridge extends WebViewClient {
    /**
     * The last error of the page, 0 when none.
     */
    public static final class Status {
        public int code;
    }

    public final WebContainer container;
    public final Status status = new Status();
    public WebView webView;
    public boolean pageFinished;

    public WebViewBridge(WebContainer container) {
        this.container = container;
    }

    public void attach(WebView view) {
        webView = view;
        // Replaces any earlier client of the view; without this call none of the callbacks below
        // run.
        view.setWebViewClient(this);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Rearms the flag so the coming finish of this page is reported.
        pageFinished = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // A finish can arrive more than once for one page, for example after redirects; the flag
        // limits the report to one call.
        if (pageFinished) {
            return;
        }
        pageFinished = true;
        if (container.loadCallback != null && status.code == 0) {
            container.loadCallback.onPageLoaded();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors of sub-resources such as images are ignored; only the page itself counts as
        // failed.
        if (request.isForMainFrame()) {
            status.code = error.getErrorCode();
            if (container.loadCallback != null) {
                container.loadCallback.onPageFailed(status.code, String.valueOf(error.getDescription()));
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (container.loadCallback == null) {
            // With no callback, the web view loads the link itself.
            return false;
        }
        container.loadCallback.holder.bannerAd.bridge.open(request.getUrl().toString());
        // The URL was handed to the ad, so true keeps the web view on its current page.
        return true;
    }
}
