package com.solrivia.bidservice.openrtb.request

import kotlinx.serialization.Serializable

/** App object of an OpenRTB request. */
@Serializable
data class App(
    val name: String? = null,
    val bundle: String? = null,
    val storeurl: String? = null,
    val ver: String? = null,
    val publisher: Publisher? = null,
)
