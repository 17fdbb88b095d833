package com.vallania.sdk.base.common.banner;

import android.webkit.RenderProcessGoneDetail;

import com.vallania.sdk.flow.model.ComponentError;

/**
 * Events of a creative's web view, from its MRAID controller.
 */
public interface ComponentListener {
    default void onAdsStartClicked() {
    }

    default void onCheckedAuto(String url) {
    }

    default void onPageFinished(String url) {
    }

    /** The creative loaded; sent once. */
    default void onLoadSuccess() {
    }

    default void onAdShow() {
    }

    default void onWebViewReceivedHttpError(boolean mainFrame, String reason, String url, int status) {
    }

    default void onWebViewReceivedSslError(int primaryError, String certificate, String url) {
    }

    default void onReceivedError(boolean mainFrame, String description, String url, int code) {
    }

    default void onRenderProcessGone(RenderProcessGoneDetail detail, boolean wasShowingAndReady) {
    }

    default void onTemplateClick(String url) {
    }

    /** The creative failed before it was shown (an error or the load timeout). */
    default void onLoadFailed(ComponentError error) {
    }

    /** The creative failed while shown. */
    default void onShowFailed(ComponentError error) {
    }

    /** The creative asked to close (mraid.close()). */
    default void onClose() {
    }
}
