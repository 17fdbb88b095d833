package p.haeg.adsdk

/**
 * The SDK's handler of one loaded ad: the adapters pass the ad's lifecycle on to it.
 */
interface AdLoadListener {
    fun onAdLoaded(ad: Any?) {}

    fun onAdShown(ad: Any?) {}

    fun onAdViewReady(view: Any?) {}

    fun onAdOpened(ad: Any?) {}

    fun onAdClicked() {}

    fun onAdClosed() {}

    fun onStop() {}
}
