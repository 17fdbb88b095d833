package com.solrivia.bidservice.openrtb.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Deal object of an OpenRTB bid request.
 */
@Serializable
data class Deal(
    val id: String? = null,
    @SerialName("bidfloor") val bidFloor: Float? = null,
    @SerialName("bidfloorcur") val bidFloorCur: String? = null,
    val at: Int? = null,
    @SerialName("wseat") val wSeat: List<String>? = null,
    @SerialName("wadomain") val waDomain: List<String>? = null
)
