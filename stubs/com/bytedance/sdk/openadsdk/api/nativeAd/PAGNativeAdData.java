// Stand-in for Pangle's PAGNativeAdData.
package com.bytedance.sdk.openadsdk.api.nativeAd;

public class PAGNativeAdData {
    public enum PAGNativeMediaType { PAGNativeMediaTypeImage, PAGNativeMediaTypeVideo }

    private final PAGNativeMediaType mediaType;

    public PAGNativeAdData(PAGNativeMediaType mediaType) { this.mediaType = mediaType; }

    public PAGNativeMediaType getMediaType() { return mediaType; }
}
