/*
 * Serializable producer details; all fields default to null, and categories maps to the JSON key
 * cat.
 */
package com.solrivia.bidservice.openrtb.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Producer(
    val id: String? = null,
    val name: String? = null,
    val domain: String? = null,
    @SerialName("cat") val categories: List<String>? = null
)
