package com.solrivia.bidservice.openrtb.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Source object.
 *
 * Only [tid] and [ext] are carried here.
 */
@Serializable
data class Source(
    /**
     * Transaction ID.
     */
    val tid: String? = null,

    val ext: Ext? = Ext(),
) {
    /**
     * `source.ext` object with the OMID partner fields.
     */
    @Serializable
    data class Ext(
        /** OMID partner name. */
        @SerialName("omidpn")
        val omIdPartnerName: String? = "ExampleAds",

        /** OMID partner version. */
        @SerialName("omidpv")
        val omIdPartnerVersion: String? = "0.0.1",
    )
}
