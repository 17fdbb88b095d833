package p.haeg.adsdk

/** The params of one ad as it is analysed: its content and what handlers found in it. */
class AdParams(
    val deviceInfo: Boolean = true,
    val isLazyLoaded: Boolean = true,
    val partnerID: String? = null,
    val mediaDuration: Long? = null
) {
    var tag: String? = null
    var html: String? = null

    /** Values that handlers took out of the content, by the part they came from. */
    val enriched: MutableMap<AdContentType, String> = mutableMapOf()

    constructor(other: AdParams) : this(other.deviceInfo, other.isLazyLoaded, other.partnerID, other.mediaDuration) {
        tag = other.tag
        html = other.html
        enriched.putAll(other.enriched)
    }

    fun html(): String? = html
}

typealias Params = AdParams
