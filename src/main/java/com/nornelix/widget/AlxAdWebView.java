package com.nornelix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nornelix.ad.AdWebViewClient;
import com.nornelix.ad.MraidAdController;
import com.nornelix.ad.WebViewCallback;

/**
 * The web view that shows an HTML ad: scripts on, MRAID through its controller, page events and
 * link clicks through {@link AdWebViewClient} to its callback.
 */
public class AlxAdWebView extends WebView {
    public MraidAdController mraidAdController;
    public WebViewCallback callback;
    /** 3 is an interstitial. */
    public int adType;

    public AlxAdWebView(Context context) {
        super(context);
    }

    public AlxAdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventListener(WebViewCallback callback) {
        this.callback = callback;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        mraidAdController = new MraidAdController(this);
        setWebViewClient(new AdWebViewClient(this));
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void loadHtml(String html) {
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /** Stops the page and frees the view; it reports nothing afterwards. */
    public void release() {
        callback = null;
        stopLoading();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        destroy();
    }
}
