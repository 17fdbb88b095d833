package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

/**
 * Takes over a GAM interstitial that another network loaded and rendered through GAM: the ad is
 * tracked as a GAM ad and the load result goes to the listener in the params.
 */
class AdShowHelper(private val mediationParams: MediationParams) : AdapterBase<AHGamInterstitialAd>(mediationParams) {

    fun handleAd(ad: Any?) {
        val callback = mediationParams.listener as? AdManagerInterstitialAdLoadCallback
        val gamAd = ad as? AdManagerInterstitialAd
        if (gamAd == null) {
            callback?.onAdFailedToLoad(LoadAdError(3, "No GAM ad found", "AdSentry"))
            return
        }
        adReference.get()?.interstitialAd = gamAd
        reportAdLoaded(gamAd, AdInfo(AdSdk.GAM, gamAd, AdFormat.INTERSTITIAL, adUnitId), "AdShowHelper")
        adData?.let { data ->
            adLoadListener = data.adHandler
            data.adHandler.onAdLoaded(data.adNetworkView)
        }
        callback?.onAdLoaded(gamAd)
    }
}
