/*
 * Turns GAM load results into calls on the app's Prebid listener, keyed by the Prebid unit, so the
 * app never receives the GAM ad object; nothing is sent when externalListener is null.
 */
package p.haeg.adsdk

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.InterstitialAdUnit

class GamLoadCallback(
    private val adapter: PrebidInterstitialAdapter,
    private val unit: InterstitialAdUnit
) : AdManagerInterstitialAdLoadCallback() {

    /**
     * gamAd is not stored here, because its full-screen callback was already attached in
     * createGamLoadCallback.
     */
    override fun onAdLoaded(gamAd: AdManagerInterstitialAd) {
        adapter.externalListener?.onAdLoaded(unit)
    }

    override fun onAdFailedToLoad(gamError: LoadAdError) {
        adapter.externalListener?.onAdFailed(
            unit,
            AdException(
                "SDK internal error",
                gamError.message
            )
        )
    }

}
