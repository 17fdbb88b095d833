package p.haeg.adsdk

/** The ad an adapter reported loaded, with the handler that follows it from then on. */
class LoadedAdData(val adInfo: AdInfo, val adNetworkView: Any?, val adHandler: AdLoadListener)
