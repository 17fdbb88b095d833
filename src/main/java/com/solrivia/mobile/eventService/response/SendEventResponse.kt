/*
 * Holds the session id and token returned for a sent event and converts it to and from JSON with
 * the shared DefaultJson instance, without ever throwing.
 */
package com.solrivia.mobile.eventService.response

import com.solrivia.serialization.json.DefaultJson

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable

@Serializable
data class SendEventResponse(
    @SerialName("session_id")
    val sessionId: String? = null,
    @SerialName("token")
    val token: String? = null
) {
    companion object {
        /**
         * Uses a nullable serializer, so the JSON literal null gives null; malformed input or any
         * other thrown error also gives null, and callers cannot tell these cases apart.
         */
        fun fromJsonString(jsonString: String): SendEventResponse? {
            return try {
                DefaultJson.decodeFromString(
                    deserializer = SendEventResponse.serializer().nullable,
                    string = jsonString
                )
            } catch (t: Throwable) {
                null
            }
        }

        /**
         * Any encoding error is swallowed, and an empty JSON object is returned instead.
         */
        fun toJsonString(sendEventResponse: SendEventResponse): String {
            return try {
                DefaultJson.encodeToString(
                    serializer = serializer(),
                    value = sendEventResponse
                )
            } catch (t: Throwable) {
                "{}"
            }
        }
    }
}
