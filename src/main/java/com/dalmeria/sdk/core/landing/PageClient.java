package com.dalmeria.sdk.core.landing;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Follows the pages of the in-app browser: web links load in it, other links go to their app once
 * the user has touched the page, and a failed page is loaded again up to loadRetries times.
 */
public final class PageClient extends WebViewClient {
    public final WebViewActivityImpl page;

    public PageClient(WebViewActivityImpl page) {
        this.page = page;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (URLUtil.isNetworkUrl(url)) {
            return false;
        }
        // Only a link the user followed may leave for another app.
        if (page.pending) {
            page.pending = false;
            page.handleUri(Uri.parse(url));
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (page.startTime < 0) {
            page.startTime = System.currentTimeMillis();
            page.onPrepare();
        }
        if (page.progressBar != null) {
            page.progressBar.setVisibility(View.VISIBLE);
        }
        page.onPageEvent(url, true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (page.progressBar != null) {
            page.progressBar.setVisibility(View.GONE);
        }
        page.onPageEvent(url, false);
        if (page.resultCode == 0) {
            page.onReady();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (!request.isForMainFrame()) {
            return;
        }
        page.resultCode = error.getErrorCode();
        if (page.loadRetries > 0 && !page.closed) {
            page.loadRetries--;
            page.resultCode = 0;
            view.reload();
        }
    }
}
