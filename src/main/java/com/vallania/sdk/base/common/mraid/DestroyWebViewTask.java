/*
 * Runnable that destroys the controller's main web view and then clears the controller's reference
 * to it. If destroy throws, the exception is swallowed and the reference is left in place.
 */
package com.vallania.sdk.base.common.mraid;

public final class DestroyWebViewTask implements Runnable {
    public final MraidController controller;

    public DestroyWebViewTask(MraidController mraidController) {
        this.controller = mraidController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            MraidWebView mraidWebView = this.controller.webView;
            if (mraidWebView != null) {
                mraidWebView.destroy();
                this.controller.webView = null;
            }
        } catch (Exception unused) {
        }
    }
}
