package com.solrivia.bidservice.openrtb.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * An auction may result in one or more bids from each bidder seat involved in the auction (e.g.,
 * multiple seats per bidder). Each seat is represented by a [SeatBid] object, which contains
 * one or more [Bid] objects.
 */
@Serializable
data class SeatBid(
    /**
     Array of 1+ [Bid] objects each related to an impression. Multiple bids can
     relate to the same impression. The array can include a single [Bid] object (of
     length 1) or multiple [Bid] objects (lengths 1 to n). At least one element must be provided.
     */
    @SerialName(value = "bid")
    val bids: List<Bid>? = null,
    /**
     ID of the bidder seat on whose behalf this bid is made.
     */
    val seat: String? = null,
    /**
     `0 = impressions can be won individually;` “buy any” (i.e., impression’s
     group ID is 0) `1 = all or nothing` (i.e., all impressions must be won or lost as a unit).
     */
    val group: Int? = null,
    /**
     This object is a placeholder that may contain custom JSON agreed to by
     the parties to support flexibility beyond the standard defined in this specification. For
     example, it can be used to specify seat- or buyer-specific features with respect to the bid.
     */
    val ext: JsonObject? = null,
)
