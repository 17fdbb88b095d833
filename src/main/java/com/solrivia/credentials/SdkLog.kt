package com.solrivia.credentials

import com.solrivia.serialization.json.DefaultJson
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/**
 * One SDK log record, queued in SQLite by [LogService] and uploaded to the stats server in batches.
 * [showErrorCode] is the waterfall index (LogService.WF_*), [eventType] the level of the event.
 */
@Serializable
data class SdkLog(
    val error: Error? = null,
    @SerialName("event_type")
    val eventType: Int? = null,
    @SerialName("show_error_code")
    val showErrorCode: Int? = null,
    @SerialName("is_visible")
    val isVisible: Boolean? = null,
    val type: String? = null,
    @SerialName("session_id")
    val sessionId: String? = null,
    val ip: String? = null,
    val ipv6: String? = null,
    @SerialName("user_id")
    val userId: String? = null,
) {
    @Serializable
    data class Error(val code: Int, val message: String? = null)

    fun toJsonString(): String = DefaultJson.encodeToString(serializer(), this)

    companion object {
        /** The length of a finished session, in seconds. */
        fun sessionLog(seconds: Long): SdkLog = SdkLog(
            error = Error(LogService.ERROR_SDK_SESSION, seconds.toString()),
            showErrorCode = LogService.WF_SESSION,
        )

        /** Throws when the text is not a log record. */
        fun fromJsonString(jsonString: String): SdkLog = DefaultJson.decodeFromString(serializer(), jsonString)

        fun toSolriviaJsonString(logs: List<SdkLog>): String =
            DefaultJson.encodeToString(ListSerializer(serializer()), logs)
    }
}
