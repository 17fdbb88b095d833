package com.solrivia.bidservice.openrtb.response

import kotlinx.serialization.Serializable

/**
 * A payload without an erid field still decodes, leaving erid null.
 */
@Serializable
data class Nroa(
    /** The `erid` identifier carried by the response. */
    val erid: String? = null
)
