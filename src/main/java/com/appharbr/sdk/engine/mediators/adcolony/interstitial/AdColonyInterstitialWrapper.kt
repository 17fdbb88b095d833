package com.appharbr.sdk.engine.mediators.adcolony.interstitial

import com.adcolony.sdk.AdColonyInterstitial

/** The publisher's handle on an AdColony interstitial that the SDK wraps. */
class AdColonyInterstitialWrapper {
    var interstitial: AdColonyInterstitial? = null
}
