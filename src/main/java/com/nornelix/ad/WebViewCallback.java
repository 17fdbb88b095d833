/*
 * Events an ad web view reports: click URL, close, error, readiness.
 */
package com.nornelix.ad;

public interface WebViewCallback {

    void onClick(String url);

    void close();

    void onAdEvent();

    void onError(String reason);

    void onReady();
}
