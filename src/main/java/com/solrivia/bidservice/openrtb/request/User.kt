/*
 * Serializable model of an OpenRTB user object; absent keys decode to the null defaults, and
 * @SerialName maps lowercase wire keys such as buyeruid to camelCase properties.
 */
package com.solrivia.bidservice.openrtb.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class User(
    val id: String? = null,
    @SerialName("buyeruid") val buyerUid: String? = null,
    val yob: Int? = null,
    val gender: String? = null,
    val keywords: String? = null,
    @SerialName("customdata") val customData: String? = null,
    val geo: Geo? = null,
    val ext: Ext? = null,
    val data: List<Data>? = null
) {
    /**
     * Extension block holding consent strings, decoded with the same null defaults.
     */
    @Serializable
    data class Ext(
        val consent: String? = null,
        @SerialName("purposeConsents") val purposeConsents: String? = null,
    )
}
