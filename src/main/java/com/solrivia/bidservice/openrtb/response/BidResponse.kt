/*
 * Models an OpenRTB bid response for kotlinx.serialization. Lazy properties pick a winning bid
 * from the seat bids and then test its markup for VAST, and the companion holds the macro
 * patterns.
 */
package com.solrivia.bidservice.openrtb.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class BidResponse(
    val id: String? = null,
    val cur: String? = null,
    @SerialName("bidid") val bidId: String? = null,
    @SerialName("customdata") val customData: String? = null,
    val nbr: Int = -1,
    val ext: JsonObject? = null,
    @SerialName("seatbid") val seatBids: List<SeatBid>? = null,
) {

    // First bid of the first seat that has any bids
    val winningBid: Bid? by lazy {
        // Seats with null or empty bid lists are skipped, and a null seatBids yields null.
        seatBids?.firstOrNull { !it.bids.isNullOrEmpty() }?.bids?.firstOrNull()
    }

    // True when the winning bid's markup contains a VAST tag with a version attribute
    val isVideo: Boolean by lazy {
        winningBid?.adm?.let { adm ->
            if (adm.isEmpty()) return@lazy false
            // Without DOTALL, .* stops at line breaks, so the VAST opening tag and its version
            // attribute must be on one line.
            val result = Regex("<VAST\\s.*version\\s*=\\s*\".*\"(\\s.*|)?>").find(adm)
            result != null && result.value.isNotEmpty()
        } ?: false
    }

    companion object {
        /**
         * Each constant is a regex-escaped pattern that matches the literal macro text, such as
         * ${AUCTION_PRICE}.
         */
        const val MACROS_AUCTION_PRICE ="\\$\\{AUCTION_PRICE\\}"
        const val MACROS_AUCTION_PRICE_BASE_64 = "\\$\\{AUCTION_PRICE:B64\\}"
        const val MACROS_AUCTION_MIN_TO_WIN = "\\$\\{AUCTION_MIN_TO_WIN\\}"
        const val MACROS_AUCTION_MINIMUM_BID_TO_WIN = "\\$\\{AUCTION_MINIMUM_BID_TO_WIN\\}"
        const val MACROS_AUCTION_LOSS = "\\$\\{AUCTION_LOSS\\}"
    }
}
