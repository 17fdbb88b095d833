// Stand-in for the TopOn SDK (com.anythink), which is not served: a plain ad SDK with only the members
// that the TopOn MAX adapter calls. Its ads load from what they are given (see StandInSdk).
package com.anythink.nativead.api;

import android.view.View;

import com.anythink.core.api.ATAdInfo;

/**
 * A loaded native ad. Prepared in its container, it reports the impression, and a click on any of
 * the click views.
 */
public class NativeAd {

    private final ATAdInfo adInfo;
    private ATNativeEventListener listener;
    private ATNativePrepareInfo prepareInfo;

    NativeAd(ATAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.listener = listener;
    }

    public ATNativeMaterial getAdMaterial() {
        return new ATNativeMaterial(adInfo.content);
    }

    public void renderAdContainer(ATNativeAdView adView, View mainView) {
        if (mainView != null) {
            adView.addView(mainView);
        }
    }

    public void prepare(ATNativeAdView adView, ATNativePrepareInfo prepareInfo) {
        this.prepareInfo = prepareInfo;
        for (View view : prepareInfo.clickViews) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(adView, adInfo);
                }
            });
        }
        if (listener != null) {
            listener.onAdImpressed(adView, adInfo);
        }
    }

    public void destory() {
        if (prepareInfo != null) {
            for (View view : prepareInfo.clickViews) {
                view.setOnClickListener(null);
            }
        }
        listener = null;
    }
}
