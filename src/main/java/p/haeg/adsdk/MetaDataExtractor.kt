package p.haeg.adsdk

/** Holds the in-app bidding metadata of an ad (its source), for the network that reads it. */
open class MetaDataExtractor {
    var source: Any? = null
}

class NimbusMetaDataExtractor : MetaDataExtractor()

/** myTarget's metadata, with the media type of the ad. */
class MyTargetMetaDataExtractor : MetaDataExtractor() {
    var mediaType: MediaType? = null
}

/** Gives the data a source holds; a source of another type gives null. */
open class DataExtractor<T>(private val type: Class<T>) {
    private var source: Any? = null

    fun setSource(source: Any?) {
        this.source = source
    }

    open fun getData(): T? = source?.takeIf { type.isInstance(it) }?.let { type.cast(it) }
}

/** The Nimbus bid behind a banner, with the metadata it carries. */
class NimbusMetaDataWrapper(
    val inAppBidding: Any,
    val extractor: NimbusMetaDataExtractor,
    val adInfo: AdInfo?,
    val extra: Any?,
    val eventBus: EventBus
)
