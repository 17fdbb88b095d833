/*
 * Maps a regulations JSON object to Kotlin through kotlinx serialization; every field is nullable
 * with a null default, so missing keys decode as null.
 */
package com.solrivia.bidservice.openrtb.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Regs(
    @SerialName("gpp") val gpp: String? = null,
    @SerialName("gpp_sid") val gppSid: List<Int>? = null,
    @SerialName("coppa") val coppa: Int? = null,
    @SerialName("ext") val ext: Ext? = null,
) {
    /**
     * Holds the nested "ext" keys, including its own coppa, read separately from the top-level
     * coppa.
     */
    @Serializable
    data class Ext(
        @SerialName("gdpr") val gdpr: Int? = null,
        @SerialName("us_privacy") val usPrivacy: String? = null,
        @SerialName("coppa") val coppa: Int? = null,
    )
}
