package com.solrivia.bidservice.openrtb.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Content object of an OpenRTB request.
 */
@Serializable
data class Content(
    val id: String? = null,
    val episode: Int? = null,
    val title: String? = null,
    val series: String? = null,
    val season: String? = null,
    val artist: String? = null,
    val genre: String? = null,
    val album: String? = null,
    val isrc: String? = null,
    val url: String? = null,
    @SerialName("cat") val categories: List<String>? = null,
    @SerialName("prodq") val productionQuality: Int? = null,
    val context: Int? = null,
    @SerialName("contentrating") val contentRating: String? = null,
    @SerialName("userrating") val userRating: String? = null,
    @SerialName("qagmediarating") val qaMediaRating: Int? = null,
    val keywords: String? = null,
    @SerialName("livestream") val liveStream: Int? = null,
    @SerialName("sourcerelationship") val sourceRelationship: Int? = null,
    @SerialName("len") val length: Int? = null,
    val language: String? = null,
    val embeddable: Int? = null,
    val producer: Producer? = null,

    val data: Data? = null
)
