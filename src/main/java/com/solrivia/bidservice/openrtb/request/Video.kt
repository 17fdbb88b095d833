/*
 * Declares the request's video object as a kotlinx.serialization data class. Each property maps to
 * a short lowercase wire key. Most fields default to interstitial, fullscreen, linear-video values
 * taken from the companion constants.
 */
package com.solrivia.bidservice.openrtb.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With a default Json configuration, properties equal to their defaults are not encoded. A Video()
 * built with no arguments therefore serializes to an empty object unless encodeDefaults is
 * enabled.
 */
@Serializable
data class Video(
    @SerialName("mimes") val mimes: List<String>? = MEMES_VIDEO_SUPPORTED,
    @SerialName("minduration") val minDuration: Int? = null,
    @SerialName("maxduration") val maxDuration: Int? = null,
    @SerialName("playbackend") val playBackend: Int? = PLAY_BACKEND_VIDEO_INTERSTITIAL,
    @SerialName("protocols") val protocols: List<Int>? = listOf(PROTOCOL_VAST_20, PROTOCOL_VAST_20_WRAPPER),
    @SerialName("w") val width: Int? = null,
    @SerialName("h") val height: Int? = null,
    @SerialName("startdelay") val startDelay: Int? = null,
    @SerialName("linearity") val linearity: Int? = LINEARITY_VIDEO_LINEAR,
    @SerialName("minbitrate") val minBitrate: Int? = null,
    @SerialName("maxbitrate") val maxBitrate: Int? = null,
    @SerialName("placement") val placement: Int? = PLACEMENT_INTERSTITIAL,
    @SerialName("playbackmethod") val playbackMethod: List<Int>? = null,
    @SerialName("delivery") val delivery: List<Int>? = listOf(DELIVERY_VIDEO_DOWNLOAD),
    @SerialName("api") val api: List<Int>? = null,
    @SerialName("pos") val pos: Int? = POSITION_FULLSCREEN
) {
    companion object {
        const val LINEARITY_VIDEO_LINEAR = 1
        const val PLAY_BACKEND_VIDEO_INTERSTITIAL = 2

        /**
         * These two are sent together by default, as the protocols list [2, 5].
         */
        const val PROTOCOL_VAST_20 = 2
        const val PROTOCOL_VAST_20_WRAPPER = 5

        const val PLACEMENT_INTERSTITIAL = 5

        const val DELIVERY_VIDEO_DOWNLOAD = 3

        const val POSITION_FULLSCREEN = 7

        /**
         * Default value for mimes. It is a val rather than a const because a List cannot be a
         * compile-time constant.
         */
        val MEMES_VIDEO_SUPPORTED = listOf(
            "video/mp4",
            "video/3gpp",
            "video/webm",
            "video/mkv"
        )
    }
}
