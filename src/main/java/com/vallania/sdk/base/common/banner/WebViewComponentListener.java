/*
 * Callbacks an end card's web view sends while it loads, shows and fails; unlike
 * ComponentListener, none has a default, so an implementer must handle each.
 */
package com.vallania.sdk.base.common.banner;

import android.webkit.RenderProcessGoneDetail;

import com.vallania.sdk.flow.model.ComponentError;

/**
 * Events of an end card's web view.
 */
public interface WebViewComponentListener {
    void onReady();

    void onHide();

    /**
     * isShowing tells whether the failure came while the end card was on screen.
     */
    void onShowFailed(ComponentError error, boolean isShowing);

    void reportAdStart();

    void onLoadFailed(ComponentError error);

    void onAdLoaded();

    void onLoadStart();

    void onPageStarted(String url);

    void onPageFinished(String url);

    void onReceivedError(boolean isMainFrame, String desc, String url, int code);

    void onReceivedHttpError(boolean isMainFrame, String desc, String url, int code);

    void onReceivedSslError(int code, String desc, String url);

    void onRenderProcessGone(RenderProcessGoneDetail detail, boolean isShowing);

    void onAutoCheck(String url);
}
