// Stand-in for Google Mobile Ads' AdManagerInterstitialAd: holds the callback the publisher sets.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.FullScreenContentCallback;

public class AdManagerInterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { fullScreenContentCallback = callback; }
}
