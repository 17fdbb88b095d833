/*
 * A successful NativeAdServiceResult holding the load parameters, the bid response and the native
 * ad data together.
 */
package com.solrivia.mobile.nativeads

import com.solrivia.bidservice.openrtb.response.BidResponse
import com.solrivia.mobile.LoadParams

internal data class NativeAdServiceSuccess(
        val loadParams: LoadParams,
        val bidResponse: BidResponse,
        val nativeAdData: NativeAdData
) : NativeAdServiceResult()
