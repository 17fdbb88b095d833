package com.vallania.sdk.base.common.webview;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web client of the SDK's web views: it tells apart navigations the user made from automatic
 * ones ({@link #onCheckedAuto}) and checks that a click may open.
 */
public class BaseWebViewClient extends WebViewClient {

    /** A click counts only within this time after the user touched the view. */
    public static final long TOUCH_WINDOW_MS = 2000;

    /** The web view's last touch, elapsed ms; views report it through {@link #onTouched()}. */
    public volatile long lastTouchTime;

    public void onTouched() {
        lastTouchTime = SystemClock.elapsedRealtime();
    }

    /** A main-frame navigation that no user gesture started. */
    public void onCheckedAuto(String url) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl() == null ? null : request.getUrl().toString();
        if (request.isForMainFrame() && !request.hasGesture()) {
            onCheckedAuto(url);
        }
        return shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * A click may open when the ad is visible, the url is not the page itself and the user
     * touched the view just before.
     */
    public boolean checkClick(WebView view, String url, String baseUrl, boolean adVisible) {
        if (!adVisible || TextUtils.isEmpty(url) || url.equals(baseUrl)) {
            return false;
        }
        return lastTouchTime > 0 && SystemClock.elapsedRealtime() - lastTouchTime <= TOUCH_WINDOW_MS;
    }
}
