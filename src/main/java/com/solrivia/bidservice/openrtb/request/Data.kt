/*
 * Models an OpenRTB data object for JSON serialization, with every field optional and defaulting
 * to null.
 */
package com.solrivia.bidservice.openrtb.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The JSON key segment fills the segments list, and any missing key decodes as null.
 */
@Serializable
data class Data(
    val id: String? = null,
    val name: String? = null,
    @SerialName("segment")
    val segments: List<Segment>? = null,
    val ext: JsonObject? = null,
)
