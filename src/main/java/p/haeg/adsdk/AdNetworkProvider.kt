/*
 * Supplies ad load data for one network: the ad object comes directly from the params, and the
 * listener comes from AdNetworkDataBuilder.
 */
package p.haeg.adsdk

internal class AdNetworkProvider(override val adNetworkParams: AdNetworkParams) : AdLoadData() {

    override fun getNullValue(): Void? {
        return null
    }

    override fun getAdObject(): Any? {
        val adNetworkDataImpl = adNetworkParams.mediatorExtraData.mediatorSdk
        return adNetworkParams.getAd()
    }

    override fun createAdData(): AdLoadListener? {
        return AdNetworkDataBuilder().build(adNetworkParams)
    }

}
