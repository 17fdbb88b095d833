/*
 * An interstitial load ends either with its response data or with a failure reason as text.
 */
package com.solrivia.mobile.interstitialads

import com.solrivia.mobile.ResponseData

sealed class InterstitialLoadResult

data class InterstitialLoadSuccess(val responseData: ResponseData) : InterstitialLoadResult()

data class InterstitialLoadFailure(val reason: String) : InterstitialLoadResult()
