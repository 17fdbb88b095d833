package com.solrivia.mobile.legacy.converters

import com.solrivia.bidservice.openrtb.response.BidResponse
import com.solrivia.mobile.legacy.configuration.AdUnitConfiguration
import com.solrivia.mobile.legacy.rendering.bidding.data.bid.BidResponse as LegacyBidResponse

/** The winning bid of this response, for the renderer of the ad that [adUnitConfiguration] sets up. */
@Suppress("UNUSED_PARAMETER")
fun BidResponse.toLegacy(adUnitConfiguration: AdUnitConfiguration): LegacyBidResponse =
    LegacyBidResponse(winningBid?.adm, winningBid?.price ?: 0.0, winningBid?.nUrl)
