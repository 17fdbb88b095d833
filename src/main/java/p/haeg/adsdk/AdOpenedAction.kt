package p.haeg.adsdk

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason

/**
 * Follows one ad of a network: a loaded ad is reported to the publisher as analysed, an opened one as
 * analysed or, when it may not be analysed now, as not verified; its clicks go to the ad's event bus.
 */
open class AdOpenedAction(private val adNetworkParams: AdNetworkParams) : AdLoadListener {
    override fun onAdLoaded(ad: Any?) {
        report(ad, null)
    }

    override fun onAdOpened(ad: Any?) {
        AdLogger.log("Ad opened: ${adNetworkParams.mediatorExtraData.sdk.getName()}")
        report(ad, AdVerificationHelper.notVerifyReason(adNetworkParams.mediatorExtraData.networkSourceName))
    }

    private fun report(ad: Any?, reason: DirectMediationAdNotVerifyReason?) {
        val info = adNetworkParams.mediatorExtraData
        adNetworkParams.adVerificationTracker.report(
            AdEventPayload(
                info.getFormat(), info.adUnitId, ad ?: adNetworkParams.getAd(), info.networkSourceName,
                creativeId(), adNetworkParams.ahListener, reason
            )
        )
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
