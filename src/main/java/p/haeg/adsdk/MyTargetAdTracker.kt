package p.haeg.adsdk

import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Follows a myTarget ad: its creative id is the "id" of its banner data, found in the ad view or in
 * the in-app bidding metadata.
 */
class MyTargetAdTracker(
    private val view: Any,
    private val externalUrls: List<String>?,
    private val adFormat: AdFormat,
    private val sdkExtractor: MyTargetMetaDataExtractor,
    private val mediatorExtraData: AdInfo,
    private val eventBus: EventBus
) : AdTracker {
    /** Looks in the given object, else the ad view, else the metadata source. */
    override fun extractAdId(source: Any?): String? =
        listOf(source, view, sdkExtractor.source).firstNotNullOfOrNull { candidate ->
            candidate?.let { FieldReader.readField(it, "id", String::class.java) as? String }
        } ?: mediatorExtraData.creativeId
}
