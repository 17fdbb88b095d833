/*
 * Declares the suspending bid lookup contract, with cache use enabled by default.
 */
package com.solrivia.bidservice

import com.solrivia.bidservice.openrtb.BidResult

interface BidService {
    suspend fun getBid(bidParams: BidParams,  useCache : Boolean = true): BidResult
}
