package p.haeg.adsdk

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler

/** Reads a Prebid interstitial unit. */
object PrebidAdExtractor {
    /** A unit that holds no GAM interstitial was rendered by Prebid itself. */
    fun isRenderedByPrebid(unit: InterstitialAdUnit): Boolean =
        AdReflectionHelper.findByType(AdManagerInterstitialAd::class.java, unit, 3) == null

    /** The creative id the GAM event handler keeps, if any. */
    fun getCreativeId(handler: InterstitialEventHandler): String? =
        FieldReader.readField(handler, "creativeId", String::class.java) as? String
}
