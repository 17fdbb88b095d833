/*
 * Serializable ping result with an optional ip that falls back to null when the field is missing.
 */
package com.solrivia.mobile.pingWebService.response

import kotlinx.serialization.Serializable

@Serializable
data class PingEventResponse(
    val ip: String? = null
)
