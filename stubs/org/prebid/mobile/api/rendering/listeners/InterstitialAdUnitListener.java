// Stand-in for Prebid's InterstitialAdUnitListener.
package org.prebid.mobile.api.rendering.listeners;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.InterstitialAdUnit;

public interface InterstitialAdUnitListener {
    void onAdLoaded(InterstitialAdUnit ad);

    void onAdDisplayed(InterstitialAdUnit ad);

    void onAdFailed(InterstitialAdUnit ad, AdException exception);

    void onAdClicked(InterstitialAdUnit ad);

    void onAdClosed(InterstitialAdUnit ad);
}
