/*
 * A WebView set up for ad creatives: JavaScript, DOM storage and media playback without a user
 * gesture are on, the background is transparent, and an MraidWebViewClient bound to this view is
 * installed. Touches are reported to that client. destroy leaves a flag that the controller checks
 * before it touches the view.
 */
package com.vallania.sdk.base.common.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.vallania.sdk.base.common.webview.BaseWebViewClient;

/**
 * The web view of a creative, with the MRAID web client installed.
 */
public class MraidWebView extends WebView {

    public MraidCallback callback;
    public volatile boolean destroyed;
    public volatile boolean pageFinished;
    /** Serve the MRAID script for the creative's mraid.js. */
    public boolean injectMraid;

    @SuppressLint("SetJavaScriptEnabled")
    public MraidWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        setBackgroundColor(Color.TRANSPARENT);
        setWebViewClient(new MraidWebViewClient(this));
    }

    @Override
    public BaseWebViewClient getWebViewClient() {
        return (BaseWebViewClient) super.getWebViewClient();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both press and release count, so one tap reports a touch twice, and the event still goes
        // on to the WebView.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            BaseWebViewClient client = getWebViewClient();
            if (client != null) {
                client.onTouched();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void destroy() {
        // This is set before super.destroy, so checks such as the controller's evaluate see it as
        // soon as teardown starts.
        destroyed = true;
        super.destroy();
    }
}
