@file:JvmName("InitializationKt")

package com.solrivia.mobile

import com.solrivia.bidservice.openrtb.response.BidResponse
import com.solrivia.credentials.AdNetworkConfig
import com.solrivia.mobile.legacy.rendering.networking.DisplayNotifier
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Returns the effective bid floor for a given placement, including the fee.
 * If the placement name contains "ecpm_{value}", that value is used as the bid floor;
 * otherwise the [getBidFloor] result is used. The floor is then divided by (1 - cpv).
 */
fun AdNetworkConfig.getBidFloorIncludingFee(placement: String?): Double? {
    // A numeric "ecpm_" value in the placement name overrides the "bidfloor" credential.
    val bidFloor = getEcpmFromPlacement(placement) ?: getBidFloor()
    // E.g. floor 1.0 with cpv 0.2 gives 1.0 / 0.8 = 1.25; a null cpv leaves the floor unchanged.
    return bidFloor?.let { it / (1 - (this.cpv ?: 0.0)) }
}

/**
 * Null when the credential is missing or not numeric.
 */
private fun AdNetworkConfig.getBidFloor() = credentials
    ?.get("bidfloor")
    ?.jsonPrimitive
    ?.doubleOrNull

/**
 * Parses an eCPM value from a placement name that contains "ecpm_{value}" pattern.
 * E.g. "placement_ecpm_1.5" → 1.5, "placement_adapter_ecpmx_1.5" → null.
 */
fun getEcpmFromPlacement(placement: String?): Double? {
    val parts = placement?.split("_") ?: return null
    // The token must equal "ecpm" exactly and be followed by another token, e.g. "a_ecpm_2.5"
    // yields "2.5".
    val rawValue = parts.firstOrNull { part ->
        part == "ecpm" && parts.indexOf(part) + 1 < parts.size
    }?.let { ecpmPart ->
        val idx = parts.indexOf(ecpmPart)
        parts.getOrNull(idx + 1)
    } ?: return null
    // A non-numeric token gives null, so the caller falls back to the credential floor.
    return runCatching { rawValue.toDouble() }.getOrNull()
}

/**
 * Returns `true` if the bid response price satisfies the given [bidFloor].
 * If [bidFloor] is null, any price is accepted.
 */
fun BidResponse.isActualPriceSatisfiesBidFloor(bidFloor: Double?): Boolean {
    // Null floor accepts any bid; with a floor, a missing price is rejected.
    return bidFloor?.let { floor ->
        val price = getPriceFromBidResponse()
        price != null && price >= floor
    } ?: true
}

/**
 * Extracts the bid price from a bid response.
 */
private fun BidResponse.getPriceFromBidResponse(): Double? {
    return this.winningBid?.price
}

/**
 * Fires the billing notification URL (bUrl) of the winning bid.
 */
fun BidResponse.trackBUrl() {
    this.winningBid?.let { bid ->
        bid.bUrl?.let { url ->
            val notifier = DisplayNotifier(url)
            // An empty string is sent when the bid has no price.
            notifier.notifyDisplay(bid.price?.toString() ?: "")
        }
    }
}
