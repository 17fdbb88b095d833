package com.solrivia.bidservice.openrtb.request

import kotlinx.serialization.Serializable

/** country is ISO 3166-1 alpha-3. */
@Serializable
data class Geo(val country: String? = null)
