/*
 * Click handler that reports a tap on the MRAID view to the controller's listener as the start of
 * an ad click.
 */
package com.vallania.sdk.base.common.mraid;

import android.view.View;

import com.vallania.sdk.base.common.banner.ComponentListener;

public final class ClickListener implements View.OnClickListener {
    public final MraidWebView webView;

    public ClickListener(MraidWebView mraidWebView) {
        this.webView = mraidWebView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ComponentListener componentListener;
        MraidCallback mraidCallback = this.webView.callback;
        // Skipped silently when the view has no callback or the controller has no listener.
        if (mraidCallback == null || (componentListener = ((MraidCallbackAdapter) mraidCallback).controller.componentListener) == null) {
            return;
        }
        componentListener.onAdsStartClicked();
    }
}
