package p.haeg.adsdk

/** Picks the handler of an ad from what its params hold. */
interface AdAdapterFactory {
    fun createAdapter(adNetworkParams: AdNetworkParams): AdLoadListener?
}
