/*
 * Holds an optional width and height, read from and written to JSON under the keys w and h.
 */
package com.solrivia.bidservice.openrtb.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so either key may be missing when decoding.
 */
@Serializable
data class Format(
    @SerialName("w") val width: Int? = null,
    @SerialName("h") val height: Int? = null,
)
