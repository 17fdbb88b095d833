/*
 * Deferred url load into one MRAID web view.
 */
package com.vallania.sdk.base.common.mraid;

public final class LoadUrlTask implements Runnable {
    public final MraidWebView webView;
    public final String url;

    public LoadUrlTask(MraidWebView mraidWebView, String str) {
        this.webView = mraidWebView;
        this.url = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MraidWebView mraidWebView = this.webView;
        // The destroyed flag is read when the task runs, so a view torn down after the task was
        // created is skipped.
        if (mraidWebView.destroyed) {
            return;
        }
        mraidWebView.loadUrl(this.url);
    }
}
