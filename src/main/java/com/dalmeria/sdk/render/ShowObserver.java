package com.dalmeria.sdk.render;

/**
 * Waits for an ad to be shown.
 */
public interface ShowObserver {
    void onShown(Object arg);
}
