/*
 * Runs when a full-screen ad is dismissed: it prepares the loader, forwards the dismissal and
 * close dispatch inside catcher, then finishes the listener.
 */
package p.haeg.adsdk

class DismissCallbackLambda(
    private val loader: RewardedInterstitialLoader,
    private val listener: FullScreenListener,
) : () -> Unit {
    override fun invoke() {
        loader.prepareLoad()
        catcher { dismissAd(loader) }
        FullScreenListener.finish(listener)
    }

    private val dismissAd = { loader: RewardedInterstitialLoader ->
        loader.fullScreenCallback?.onAdDismissedFullScreenContent()
        loader.dispatchClose()
    }
}
