package com.solrivia.bidservice.openrtb.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Bid object of an OpenRTB response; w and h are in dp. */
@Serializable
data class Bid(
    val id: String? = null,
    @SerialName("impid") val impId: String? = null,
    val price: Double? = null,
    val adm: String? = null,
    @SerialName("nurl") val nUrl: String? = null,
    @SerialName("burl") val bUrl: String? = null,
    @SerialName("w") val width: Int? = null,
    @SerialName("h") val height: Int? = null,
)
