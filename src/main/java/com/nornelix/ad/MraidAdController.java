package com.nornelix.ad;

import android.webkit.JavascriptInterface;

import com.nornelix.widget.AlxAdWebView;

/**
 * MRAID side of an ad web view: its script executor and properties, and the bridge through
 * which the creative's mraid.open() and mraid.close() reach the view's callback.
 */
public final class MraidAdController {
    static final String BRIDGE = "AlxMraidBridge";

    public final AlxAdWebView adView;
    public final MraidJsExecutor jsExecutor;
    public final MraidProperties properties = new MraidProperties();

    public MraidAdController(AlxAdWebView adView) {
        this.adView = adView;
        this.jsExecutor = new MraidJsExecutor(adView);
        adView.addJavascriptInterface(this, BRIDGE);
    }

    /** Interstitial for ad type 3, inline otherwise. */
    @JavascriptInterface
    public String getPlacementType() {
        return adView.adType == 3 ? "interstitial" : "inline";
    }

    @JavascriptInterface
    public void open(String url) {
        adView.post(() -> {
            WebViewCallback callback = adView.callback;
            if (callback != null) {
                callback.onClick(url);
            }
        });
    }

    @JavascriptInterface
    public void close() {
        adView.post(() -> {
            WebViewCallback callback = adView.callback;
            if (callback != null) {
                callback.close();
            }
        });
    }
}
