// Stand-in for Pangle's PAGInterstitialAd (looked up by type inside mediators' ads).
package com.bytedance.sdk.openadsdk.api.interstitial;

public class PAGInterstitialAd {
}
