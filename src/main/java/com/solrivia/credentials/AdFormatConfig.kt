/*
 * Holds serializable per-format ad settings read from snake_case keys, with every field optional.
 */
package com.solrivia.credentials

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdFormatConfig(
    @SerialName("use_inhouse")
    val useInHouse: Boolean? = null,

    @SerialName("providers")
    val adNetworksConfigs: List<AdNetworkConfig>? = null,

    @SerialName("cache_size")
    val cacheSize: Int? = null,
    val nthreads: Int? = null,
    val nthreads0: Int? = null,
    val settings: RewardSettings? = null
) {
    /**
     * Each provider id goes to SessionIdGenerator, with a null id sent as 0; the result is an
     * empty string when providers is null.
     */
    fun generateSessionId(): String =
        adNetworksConfigs?.map { it.id ?: 0 }?.let(SessionIdGenerator::generateSessionId) ?: ""
}
