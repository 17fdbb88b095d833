package com.appharbr.sdk.engine.adformat

enum class AdFormat {
    BANNER,
    NATIVE,
    INTERSTITIAL,
    REWARDED,
    REWARDED_INTERSTITIAL;

    /** Interstitial and rewarded formats cover the screen. */
    fun isFullScreenFormat(): Boolean = this == INTERSTITIAL || this == REWARDED || this == REWARDED_INTERSTITIAL
}
