/*
 * Relays GAM full-screen events for an ad loaded through PrebidInterstitialAdapter to that
 * adapter's externalListener. Each event is reported under the Prebid InterstitialAdUnit rather
 * than the GAM ad, and every relay is skipped when externalListener is null.
 */
package p.haeg.adsdk

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.InterstitialAdUnit

class GamFullScreenCallback(
    private val adapter: PrebidInterstitialAdapter,
    private val unit: InterstitialAdUnit
) : FullScreenContentCallback() {

    override fun onAdClicked() {
        adapter.externalListener?.onAdClicked(unit)
    }

    override fun onAdDismissedFullScreenContent() {
        adapter.externalListener?.onAdClosed(unit)
    }

    /**
     * Wraps the GAM error as an AdException with a fixed message, keeping the GAM message as the
     * detail.
     */
    override fun onAdFailedToShowFullScreenContent(gamError: AdError) {
        adapter.externalListener?.onAdFailed(
            unit,
            AdException(
                "SDK internal error",
                gamError.message
            )
        )
    }

    override fun onAdImpression() {
    }

    override fun onAdShowedFullScreenContent() {
        adapter.externalListener?.onAdDisplayed(unit)
    }
}
