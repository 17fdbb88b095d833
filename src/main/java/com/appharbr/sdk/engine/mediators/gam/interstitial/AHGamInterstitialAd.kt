package com.appharbr.sdk.engine.mediators.gam.interstitial

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd

/** The handle on a GAM interstitial that the SDK tracks. */
class AHGamInterstitialAd {
    var interstitialAd: AdManagerInterstitialAd? = null
}
