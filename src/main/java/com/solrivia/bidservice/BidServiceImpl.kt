/*
 * Fetches a bid for the given parameters, answering from a per-format response cache when allowed
 * and otherwise calling the bid web service. Each call first builds a fresh BidRequest from app
 * and device data. It then compares the placement floor from getEcpmFromPlacement with the last
 * floor stored in the cache to decide whether a cached response may be reused. Successful network
 * results are written back to the cache together with that floor and recorded in the success log
 * holder.
 */
package com.solrivia.bidservice

import com.solrivia.bidservice.openrtb.BidResult
import com.solrivia.bidservice.openrtb.BidSuccess
import com.solrivia.bidservice.openrtb.BidWebService
import com.solrivia.bidservice.openrtb.request.BidRequest
import com.solrivia.mobile.getEcpmFromPlacement
import com.solrivia.mobile.logservice.bidSuccessLogHolder.BidSuccessLogHolder

internal class BidServiceImpl(
    private val bidWebService: BidWebService,
    private val appDataService: AppDataService,
    private val deviceDataService: DeviceDataService,
    private val responseCache: ResponseCache,
    private val bidSuccessLogHolder: BidSuccessLogHolder,
) : BidService {
    override suspend fun getBid(bidParams: BidParams, useCache : Boolean): BidResult {
        val appData = appDataService.getAppData()
        val deviceData = deviceDataService.getDeviceData()
        val bidRequest = BidRequest.build(bidParams, appData, deviceData)
        val timeout = bidParams.requestTimeoutMs

        // May be null when adFormats is empty; it becomes the fallback cache key and gates success
        // logging.
        val adFormat = bidParams.adFormats.firstOrNull()
        val lastPrebidPrice = responseCache.getLastBidFloor(bidParams.adFormats)
        val yangoBidFloor = getEcpmFromPlacement(bidParams.impTagId)
        // the cache is bypassed when the placement floor is set and higher than the last cached floor
        val isLockedByYango = (lastPrebidPrice == null 
                && yangoBidFloor != null)
                || ( yangoBidFloor != null 
                && lastPrebidPrice != null 
                && yangoBidFloor > lastPrebidPrice)

        // Bid params are recorded before either path, so the log holder has them for a cache hit
        // and a network call alike.
        bidSuccessLogHolder.setBidParams(bidParams)

        if (useCache && !isLockedByYango) {
            // A hit returns a BidSuccess pairing the freshly built request with the cached
            // response, without any network call.
            responseCache.get(bidParams.adFormats)?.let { cachedBidResponse ->
                val bidSuccess = BidSuccess(bidRequest, cachedBidResponse)
                bidSuccessLogHolder.setBidSuccess(bidParams.impTagId.orEmpty(), 
                    bidParams.adFormats.first(), bidSuccess)
                return bidSuccess
            }
        }

        val bidResult = bidWebService.getBid(bidRequest, timeout)

        // Failures are never cached, and useCache false skips both the write and the success
        // logging.
        if (useCache && bidResult is BidSuccess) {

            // Video requests answered with video get the VAST key and interstitials the
            // INTERSTITIAL key, so later lookups by format find them; otherwise the first
            // requested format, possibly null, is the key.
            val adFormatKey = when {
                bidParams.isVideo() && bidResult.bidResponse.isVideo -> AdFormat.VAST
                bidParams.isInterstitial() -> AdFormat.INTERSTITIAL
                else -> adFormat
            }

            responseCache.put(adFormatKey, bidResult.bidResponse)

            // The floor is stored under the same key, so the next call's comparison uses the floor
            // that produced this response.
            yangoBidFloor?.let { bidFloor ->
                responseCache.setLastBidFloor(adFormatKey, bidFloor)
            }

            adFormat?.let { firstFormat ->
                bidSuccessLogHolder.setBidSuccess(bidParams.impTagId.orEmpty(), 
                    firstFormat, bidResult)
            }
        }
        return bidResult
    }
}
