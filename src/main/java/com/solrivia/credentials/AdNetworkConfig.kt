package com.solrivia.credentials

import com.solrivia.mobile.legacy.PrebidMobile
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

private const val NETWORK_SOLRIVIA = "Solrivia"

/**
 * first() throws NoSuchElementException when no entry is named exactly "Solrivia"; the match is
 * case-sensitive.
 */
val List<AdNetworkConfig>.solrivia: AdNetworkConfig
    get() = first { it.name == NETWORK_SOLRIVIA }

/**
 * DTO модель для Ad Network Credential.
 *
 * @property id Credential ID
 * @property name Имя рекламной сети
 * @property credentials JSON объект с credentials для рекламной сети.
 * @property zones Зоны рекламной сети (ключ → значение)
 * @property ecpm Оценка eCPM для этой сети (строка)
 * @property weight Вес для взвешенного распределения.
 * @property opts Настройки показов
 * @property options Опции в виде строки
 * @property endCardCloseDelay Задержка перед появлением кнопки закрытия для endcard.
 *           По умолчанию 5.
 * @property cpv CPV
 * @property applyPriceToTagId Apply price to tagid
 * @property bidRequestTMax Таймаут bid-запроса в секундах
 * @property loadTMax Таймаут загрузки в секундах
 * @property openRtbExt OpenRTB extension
 * @property publisherId Publisher ID
 * @property showPolicy Show policy
 * @property showPolicyForAutoPreloadedAd Show policy для автоматически предзагруженной рекламы
 */
@Serializable
data class AdNetworkConfig(
    val id: Int? = null,
    val name: String? = null,
    val credentials: JsonObject? = null,
    val zones: Map<String, String>? = null,
    val ecpm: String? = null,
    val weight: Int? = null,
    val opts: Options? = null,
    val options: String? = null,
    @SerialName("endcard_close_delay")
    val endCardCloseDelay: Int? = END_CARD_CLOSE_DELAY_DEFAULT,
    val cpv: Double? = null,
    @SerialName("applyPriceToTagid")
    val applyPriceToTagId: Int? = null,
    @SerialName("bidreq_tmax")
    val bidRequestTMax: Double? = null,
    @SerialName("load_tmax")
    val loadTMax: Double? = null,
    @SerialName("openrtb_ext")
    val openRtbExt: Map<String, String>? = null,
    val publisherId: String? = null,
    val showPolicy: Int? = null,
    val showPolicyForAutoPreloadedAd: Int? = null,
) {

    /**
     * Seconds to milliseconds, truncated toward zero: 1.5 gives 1500 and 0.0004 gives 0. A null
     * bidRequestTMax stays null rather than becoming 0.
     */
    val requestTimeoutMs: Long? get() = bidRequestTMax?.let { (it * 1000).toLong() }
    val loadTimeoutMs: Long? get() = loadTMax?.let { (it * 1000).toLong() }

    /**
     * Apply load-phase timeout to the underlying PrebidMobile SDK singleton.
     *
     * Sets both `PrebidMobile.timeoutMillis` AND `PrebidMobile.socketTimeoutMillis`
     * to the load timeout.
     *
     * No-op when `loadTMax` is null.
     */
    fun applyLoadTimeoutMs() {
        // Long.toInt keeps only the low 32 bits, so a load timeout above Int.MAX_VALUE ms does not
        // survive as the same number.
        loadTimeoutMs?.toInt()?.let {
            // These are static setters, so the value holds for every later request until another
            // config calls this.
            PrebidMobile.setTimeoutMillis(it)
            PrebidMobile.setSocketTimeoutMillis(it)
        }
    }

    /**
     * maxShows falls back to Int.MAX_VALUE only when the key is absent; an explicit JSON null
     * stays null.
     */
    @Serializable
    data class Options(
        @SerialName("inactive_timeout")
        val inactiveTimeout: Int? = null,
        @SerialName("max_shows")
        val maxShows: Int? = Int.MAX_VALUE,
    )

    /**
     * Like maxShows, this default fills in only for a missing key, not for an explicit null.
     */
    companion object {
        /** Дефолтная задержка перед появлением кнопки закрытия для endcard */
        const val END_CARD_CLOSE_DELAY_DEFAULT = 5
    }
}
