/*
 * Outcome of loading a banner: success carries the response data, failure carries a reason text.
 */
package com.solrivia.mobile.bannerads

import com.solrivia.mobile.ResponseData

sealed class BannerLoadResult

data class BannerLoadSuccess(val responseData: ResponseData) : BannerLoadResult()

data class BannerLoadFailure(val reason: String) : BannerLoadResult()
