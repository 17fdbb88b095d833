/*
 * Writes debug log lines about the ads a wrapped network loaded, through AdLogger, so nothing is
 * written outside debug mode.
 */
package p.haeg.adsdk

import com.google.android.gms.ads.ResponseInfo

/** Debug log of the ads a wrapped network loaded. */
object AdResponseLogger {
    fun logResponseInfo(responseInfo: ResponseInfo, adInfo: AdInfo) {
        // Lists the adapter class name of each response entry, joined by joinToString's default
        // comma separator.
        AdLogger.log("${adInfo.sdk.getName()} ${adInfo.getFormat()} ${adInfo.adUnitId}: " +
            responseInfo.adapterResponses.joinToString { it.adapterClassName })
    }

    fun logLoadedAd(ad: Any, adInfo: AdInfo, adapterName: String) {
        AdLogger.log("Loaded ${ad.javaClass.simpleName} through $adapterName for ${adInfo.adUnitId}")
    }
}
