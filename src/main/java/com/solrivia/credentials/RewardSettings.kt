/*
 * Serializable reward details whose snake_case serial names map to Kotlin properties; every field
 * defaults to null when missing.
 */
package com.solrivia.credentials

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RewardSettings(
    @SerialName(value = "callback_url") val callbackUrl: String? = null,
    @SerialName(value = "currency_amount") val currencyAmount: String? = null,
    @SerialName(value = "currency_name") val currencyName: String? = null,
)
