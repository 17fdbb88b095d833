/*
 * Opens a url for the controller, either in the in-app browser dialog or as a template click. When
 * the internal browser is enabled and openInternally is false, the url goes to an
 * InternalBrowserDialog bound to the current activity. Otherwise the url is passed to the web view
 * client's checkClick and, unless that returns false, reported to the listener as a template
 * click. The dialog is kept on the controller, so later tasks reuse it.
 */
package com.vallania.sdk.base.common.mraid;

import android.app.Activity;

import com.vallania.sdk.base.common.banner.ComponentListener;
import com.vallania.sdk.base.common.webview.BaseWebViewClient;
import com.vallania.sdk.flow.model.ComponentError;

public final class OpenUrlTask implements Runnable {
    public final MraidController controller;
    public final boolean openInternally;
    public final String url;

    public OpenUrlTask(MraidController mraidController, boolean z, String str) {
        this.controller = mraidController;
        this.openInternally = z;
        this.url = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MraidController mraidController = this.controller;
        String str = this.url;
        // MraidWebViewClient builds this task with openInternally false, so its urls take this
        // branch whenever internalBrowserEnabled is set.
        if (!this.openInternally && mraidController.internalBrowserEnabled) {
            Activity activity = mraidController.getActivity();
            if (activity == null) {
                // Without an activity no dialog can be built, so error 40003 is reported and no
                // click is forwarded.
                mraidController.reportError(new ComponentError(40003, "openInternalBrowser current activity is null"));
                return;
            }
            // The dialog is reused while it is open (a closed one is made anew): later calls stop
            // the current load, clear history, then load the requested url.
            if (mraidController.internalBrowser == null) {
                mraidController.internalBrowser = new InternalBrowserDialog(activity, str, new ControllerHolder(mraidController));
            } else {
                MraidWebView mraidWebView = mraidController.internalBrowser.webView;
                mraidWebView.stopLoading();
                mraidWebView.clearHistory();
                mraidWebView.loadUrl(str);
            }
            // show() is called only when the dialog is not already on screen.
            if (mraidController.internalBrowser.isShowing()) {
                return;
            }
            mraidController.internalBrowser.show();
            return;
        }
        MraidWebView clickWebView;
        // The click check runs against the expanded web view in expanded mode, otherwise against
        // the main one.
        if (mraidController.useExpandedWebView) {
            clickWebView = mraidController.expandedWebView;
        } else {
            clickWebView = mraidController.webView;
        }
        // When the main web view or baseUrl is null, the check is skipped and the click goes
        // straight to the listener.
        if (mraidController.webView != null && mraidController.baseUrl != null) {
            BaseWebViewClient webViewClient = clickWebView.getWebViewClient();
            // A false result from checkClick, given the base url and current visibility, keeps the
            // click from reaching the listener.
            if (!webViewClient.checkClick(clickWebView, str, mraidController.baseUrl, mraidController.isAdVisible())) {
                return;
            }
        }
        ComponentListener componentListener = mraidController.componentListener;
        if (componentListener != null) {
            componentListener.onTemplateClick(str);
        }
    }
}
