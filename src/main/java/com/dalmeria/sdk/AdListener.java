package com.dalmeria.sdk;

/**
 * Tells the app what happens to a shown ad.
 */
public interface AdListener {
    void onAdOpened();

    void onAdClicked();

    void onAdClosed();

    void onAdDisplayFailed(AdError error);
}
