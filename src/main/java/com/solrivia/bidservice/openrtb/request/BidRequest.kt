/*
 * Models the top-level OpenRTB bid request for kotlinx serialization; each field defaults to null,
 * so a missing JSON key decodes as null.
 */
package com.solrivia.bidservice.openrtb.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The JSON key "imp" fills imps, and ext keeps its content as an untyped JsonObject.
 */
@Serializable
data class BidRequest(
    val id: String? = null,
    val app: App? = null,
    val device: Device? = null,
    @SerialName("imp")
    val imps: List<Imp>? = null,
    val regs: Regs? = null,
    val user: User? = null,

    val source: Source? = null,
    val ext: JsonObject? = null,
    val test: Int? = null
)
