/*
 * Owns one MraidController and stands between it and two kinds of listener. When built with a
 * ComponentListener, the controller reports straight to that listener. When built with null or
 * through the end-card constructor, the controller reports to this object instead. This object
 * then forwards load, page, error and render-process events to webViewListener, and template
 * clicks and close requests to clickListener, dropping each event whose target is null. It also
 * records a failed load so that isWebViewShown stays false afterwards.
 */
package com.vallania.sdk.base.common.view;

import android.content.Context;
import android.webkit.RenderProcessGoneDetail;

import com.vallania.sdk.base.common.banner.ComponentListener;
import com.vallania.sdk.base.common.banner.WebViewComponentListener;
import com.vallania.sdk.base.common.mraid.MraidController;
import com.vallania.sdk.base.common.mraid.MraidWebView;
import com.vallania.sdk.flow.model.ComponentError;

/**
 * A loaded web creative and its controller. Events go to the given {@link ComponentListener},
 * or, for an end card, to its {@link WebViewComponentListener}.
 */
public class AdViewController implements ComponentListener {

    public final MraidController controller;
    public WebViewComponentListener webViewListener;
    /** Where an end card's clicks and close requests go, once it is shown. */
    public ComponentListener clickListener;
    /**
     * Set by onLoadFailed and never cleared here; volatile so a write on one thread is seen by
     * isWebViewShown on another.
     */
    private volatile boolean loadFailed;

    public AdViewController(Context context, ComponentListener listener, boolean interstitial) {
        controller = new MraidController(context, listener != null ? listener : this, interstitial);
    }

    /** An end card's web view that reports to its own listener. */
    public AdViewController(Context context, WebViewComponentListener webViewListener) {
        // Passes a null listener so that the controller reports to this object. Events raised
        // before the next line sets webViewListener find it null and are dropped.
        this(context, (ComponentListener) null, true);
        this.webViewListener = webViewListener;
    }

    public MraidWebView load(String creative, boolean mraid) {
        if (webViewListener != null) {
            // The listener hears onLoadStart before the controller begins loading.
            webViewListener.onLoadStart();
        }
        return controller.load(creative, mraid);
    }

    public MraidWebView getWebView() {
        return controller.webView;
    }

    /** The creative loaded and can be shown. */
    public boolean isWebViewShown() {
        // All five conditions must hold: ready was notified, the render process is alive, no load
        // failed, and a web view exists that is not destroyed. For example, a creative that loaded
        // but whose render process died gives false.
        return controller.readyNotified && !controller.renderProcessGone && !loadFailed
                && controller.webView != null && !controller.webView.destroyed;
    }

    public boolean isLoadFinished() {
        // False while the controller has no web view.
        return controller.webView != null && controller.webView.pageFinished;
    }

    public void pause() {
        controller.pause();
    }

    public void refresh() {
        controller.refresh();
    }

    public void destroy() {
        if (webViewListener != null) {
            // The listener gets onHide first, and only then is the controller destroyed.
            webViewListener.onHide();
        }
        controller.destroy();
    }

    @Override
    public void onCheckedAuto(String url) {
        if (webViewListener != null) {
            webViewListener.onAutoCheck(url);
        }
    }

    @Override
    public void onPageFinished(String url) {
        if (webViewListener != null) {
            webViewListener.onPageFinished(url);
        }
    }

    @Override
    public void onLoadSuccess() {
        if (webViewListener != null) {
            webViewListener.onAdLoaded();
        }
    }

    @Override
    public void onAdShow() {
        if (webViewListener != null) {
            webViewListener.onReady();
        }
    }

    @Override
    public void onWebViewReceivedHttpError(boolean mainFrame, String reason, String url, int status) {
        if (webViewListener != null) {
            webViewListener.onReceivedHttpError(mainFrame, reason, url, status);
        }
    }

    @Override
    public void onWebViewReceivedSslError(int primaryError, String certificate, String url) {
        if (webViewListener != null) {
            webViewListener.onReceivedSslError(primaryError, certificate, url);
        }
    }

    @Override
    public void onReceivedError(boolean mainFrame, String description, String url, int code) {
        if (webViewListener != null) {
            webViewListener.onReceivedError(mainFrame, description, url, code);
        }
    }

    @Override
    public void onRenderProcessGone(RenderProcessGoneDetail detail, boolean wasShowingAndReady) {
        if (webViewListener != null) {
            webViewListener.onRenderProcessGone(detail, wasShowingAndReady);
        }
    }

    @Override
    public void onTemplateClick(String url) {
        // Clicks and close requests go to clickListener, not webViewListener, and are dropped
        // while it is null.
        if (clickListener != null) {
            clickListener.onTemplateClick(url);
        }
    }

    @Override
    public void onClose() {
        if (clickListener != null) {
            clickListener.onClose();
        }
    }

    @Override
    public void onLoadFailed(ComponentError error) {
        // Set before forwarding, so isWebViewShown is already false when the listener reacts.
        loadFailed = true;
        if (webViewListener != null) {
            webViewListener.onLoadFailed(error);
        }
    }

    @Override
    public void onShowFailed(ComponentError error) {
        if (webViewListener != null) {
            // Passes whether the ad is visible, read from the controller at the moment of failure.
            webViewListener.onShowFailed(error, controller.isAdVisible());
        }
    }
}
