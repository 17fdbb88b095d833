package com.nornelix.ad;

import android.webkit.WebView;

/**
 * Runs MRAID calls in an ad web view and keeps the MRAID state it last reported.
 */
public final class MraidJsExecutor {
    private final WebView webView;
    public String state = "loading";

    public MraidJsExecutor(WebView webView) {
        this.webView = webView;
    }

    /** Runs the script now; call on the main thread. */
    public void runScript(String script) {
        webView.evaluateJavascript(script, null);
    }

    /** Runs the script on the main thread after what is queued there. */
    public void postScript(String script) {
        webView.post(() -> runScript(script));
    }
}
