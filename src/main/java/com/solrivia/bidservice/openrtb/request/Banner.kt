package com.solrivia.bidservice.openrtb.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Width, height and formats default to null, while pos and api default to full screen and MRAID/OM
 * support.
 */
@Serializable
data class Banner(
    @SerialName("w") val width: Int? = null,
    @SerialName("h") val height: Int? = null,
    val pos: Int? = POSITION_FULLSCREEN, // 7: full screen
    val api: List<Int>? = API_MRAID_AND_OM,
    @SerialName("format") val formats: List<Format>? = null
) {
    companion object {
        // OpenRTB API framework codes for MRAID and OM support
        val API_MRAID_AND_OM = listOf(3, 5, 6, 7)
        const val POSITION_FULLSCREEN = 7 // 7: full screen
    }
}
