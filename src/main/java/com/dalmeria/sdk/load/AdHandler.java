package com.dalmeria.sdk.load;

import com.dalmeria.sdk.AdError;
import com.dalmeria.sdk.auction.Ad;

/**
 * Gets the result of a load.
 */
public interface AdHandler {
    void onAdLoaded(Ad ad);

    void onAdLoadError(AdError error);
}
