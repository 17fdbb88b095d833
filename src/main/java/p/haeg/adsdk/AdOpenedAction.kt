package p.haeg.adsdk

/**
 * Follows one ad of a network: a loaded ad is reported to the publisher as analysed, and its clicks go
 * to the ad's event bus.
 */
open class AdOpenedAction(private val adNetworkParams: AdNetworkParams) : AdLoadListener {
    override fun onAdLoaded(ad: Any?) {
        val info = adNetworkParams.mediatorExtraData
        adNetworkParams.adVerificationTracker.report(
            AdEventPayload(
                info.getFormat(), info.adUnitId, ad ?: adNetworkParams.getAd(), info.networkSourceName,
                creativeId(), adNetworkParams.ahListener, null
            )
        )
    }

    override fun onAdOpened(ad: Any?) {
        AdLogger.log("Ad opened: ${adNetworkParams.mediatorExtraData.sdk.getName()}")
    }

    override fun onAdClicked() {
        adNetworkParams.eventBus.publish(EventType.ON_AD_CLICKED, true)
    }

    protected open fun creativeId(): String? = adNetworkParams.mediatorExtraData.creativeId
}

/** Builds the handler of a network's ad. */
class AdNetworkDataBuilder {
    fun build(adNetworkParams: AdNetworkParams): AdLoadListener? = AdOpenedAction(adNetworkParams)
}

/** The handler of an interstitial found behind a mediator. */
class InterstitialAdData(adNetworkParams: AdNetworkParams) : AdOpenedAction(adNetworkParams)
