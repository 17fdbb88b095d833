/*
 * Holds one event payload for kotlinx serialization. Only the event name is required; the other
 * device, network and app fields may stay null, and the SerialName entries give their snake_case
 * keys.
 */
package com.solrivia.mobile.eventService.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The timestamp default is read when the object is built, as epoch milliseconds in decimal text. A
 * request built early and sent later therefore carries the time it was built.
 */
@Serializable
data class SendEventRequest(
    @SerialName("event_name")
    val eventName: String,
    @SerialName("session_id")
    val sessionId: String? = null,
    val token: String? = null,
    @SerialName("unique_id")
    val uniqueId: String? = null,
    val ifa: String? = null,

    val ipv4: String? = null,

    val ipv6: String? = null,
    val utcoffset: String? = null,

    val bundle: String? = null,
    val os: String? = null,
    val osv: String? = null,
    val displaymanagerver: String? = null,
    val ifv: String? = null,
    @SerialName("app_version")
    val appVersion: String? = null,
    val timestamp: String =  System.currentTimeMillis().toString(),
    val params: Map<String, String>? = null
)
