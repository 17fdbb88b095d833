package com.solrivia.bidservice

/**
 * Ad formats supported by the SolriVia SDK.
 */
enum class AdFormat {
    /** Display banner ads */
    BANNER,

    /** Full-screen interstitial ads */
    INTERSTITIAL,

    /** Native advertising units */
    NATIVE,

    /** Video Ad Serving Template */
    VAST,

    /** Rewarded video ads */
    REWARDED,

    /** No format specified */
    NONE
}
