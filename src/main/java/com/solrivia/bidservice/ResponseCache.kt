/*
 * Declares a cache for bid responses and last bid floors: writes take one nullable AdFormat, while
 * reads, removals and expiry subscriptions take a list of formats, and get suspends.
 */
package com.solrivia.bidservice

import com.solrivia.bidservice.openrtb.response.BidResponse

interface ResponseCache {
    fun setLastBidFloor(adFormat: AdFormat?, bidFloor: Double)
    fun getLastBidFloor(adFormats: List<AdFormat>): Double?
    fun put(adFormat: AdFormat?, bidResponse: BidResponse)
    suspend fun get(adFormats: List<AdFormat>): BidResponse?
    fun remove(adFormats: List<AdFormat>)
    fun subscribeOnExpiration(adFormats: List<AdFormat>, subscriber: (AdFormat?) -> Unit)

    companion object {
        const val AD_EXPIRY_TIMEOUT = 60000L
    }
}
