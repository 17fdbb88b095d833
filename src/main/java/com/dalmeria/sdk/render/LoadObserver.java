package com.dalmeria.sdk.render;

/**
 * Waits for an ad's theme (colour and image of its creative).
 */
public interface LoadObserver {
    void onLoaded(Object context, Object arg);
}
