/*
 * Adapts a Pangle native ad to the shared native pipeline. setupAd builds a fresh provider and
 * core for the ad, and createAdParams later reads the media duration from that core. Both take the
 * partner id from the "tag_id" extra.
 */
package p.haeg.adsdk

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONObject

class PangleNativeAdapter(mediationParams: MediationParams) : NativeAdapterBase<PAGNativeAd>(mediationParams) {

    override fun createAdParams(nativeAd: PAGNativeAd, extractedData: JSONObject?): AdParams {
        // partnerID is null when the extra is missing or is not a String.
        return AdParams(
            partnerID = nativeAd.mediaExtraInfo?.get("tag_id") as? String,
            mediaDuration = _nativeAdAdapterCore.mediaDuration
        )
    }

    override fun setupAd(nativeAd: PAGNativeAd) {
        // Video media is handled as NATIVE_VAST, and every other media type as NATIVE_AD.
        val adKind = if (nativeAd.nativeAdData.mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo) {
            NativeAdKind.NATIVE_VAST
        } else {
            NativeAdKind.NATIVE_AD
        }

        nativeAdProvider = NativeAdProvider()
        _nativeAdAdapterCore = NativeAdAdapterCore(
            AdInfo(
                sdk = AdSdk.PANGLE,
                mediaSource = nativeAd,
                adFormat = AdFormat.NATIVE,
                partnerID = nativeAd.mediaExtraInfo?.get("tag_id") as? String
            ),
            adKind,
            AdFormat.NATIVE,
            NativeAdWrapper(nativeAd),
            null,
            eventBus = eventBus
        )
    }

    override fun getSecondaryAd(): Nothing? {
        return null
    }
}
