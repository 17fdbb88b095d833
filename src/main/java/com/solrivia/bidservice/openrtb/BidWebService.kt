/*
 * Suspending contract that sends one bid request, with an optional tMax, and returns its outcome
 * as a BidResult.
 */
package com.solrivia.bidservice.openrtb

import com.solrivia.bidservice.openrtb.request.BidRequest

interface BidWebService {

    companion object {
        const val DEFAULT_TIMEOUT_MILLIS = 3000L
    }

    suspend fun getBid(bidRequest: BidRequest, tMax: Long? = null): BidResult
}
