package com.solrivia.bidservice.openrtb.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Imp object of an OpenRTB request. */
@Serializable
data class Imp(
    val id: String? = null,
    val banner: Banner? = null,
    val video: Video? = null,
    val native: Native? = null,
    val instl: Int = 0,
    @SerialName("tagid") val tagId: String? = null,
    val secure: Int? = null,
    @SerialName("bidfloor") val bidFloor: Double? = null,
    val rwdd: Int = 0,
)
