package com.vallania.sdk.base.common;

/**
 * The outcome of a click.
 */
public interface AdFallback {
    void onFailed(String finalUrl, UrlAction lastAction);

    void onSuccess(String finalUrl, UrlAction action);
}
