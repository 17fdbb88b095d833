// Stand-in for Pangle's PAGNativeAd (the SDK is not served).
package com.bytedance.sdk.openadsdk.api.nativeAd;

import java.util.Map;

public class PAGNativeAd {
    private final Map<String, Object> mediaExtraInfo;
    private final PAGNativeAdData nativeAdData;

    public PAGNativeAd(Map<String, Object> mediaExtraInfo, PAGNativeAdData nativeAdData) {
        this.mediaExtraInfo = mediaExtraInfo;
        this.nativeAdData = nativeAdData;
    }

    public Map<String, Object> getMediaExtraInfo() { return mediaExtraInfo; }

    public PAGNativeAdData getNativeAdData() { return nativeAdData; }
}
