package com.solrivia.bidservice.openrtb.request

import kotlinx.serialization.Serializable

/**
 * Segment object.
 *
 * Represents a single audience segment (id, name, value).
 */
@Serializable
data class Segment(
    val id: String? = null,
    val name: String? = null,
    val value: String? = null,
)
