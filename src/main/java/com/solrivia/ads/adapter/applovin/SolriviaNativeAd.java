package com.solrivia.ads.adapter.applovin;

import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.solrivia.mobile.nativeads.BaseNativeAdItem;

import java.util.List;

/**
 * A MaxNativeAd that keeps its Solrivia item, so MAX view binding can be forwarded to it.
 */
public class SolriviaNativeAd extends MaxNativeAd {

    private final BaseNativeAdItem nativeAdItem;

    public SolriviaNativeAd(Builder builder) {
        super(builder);

        nativeAdItem = builder.nativeAdItem;
    }

    @Override
    public boolean prepareForInteraction(List<View> clickableViews, ViewGroup container) {
        // The item tracks the container and clickable views. This method always reports success.
        nativeAdItem.registerView(container, clickableViews);

        return true;
    }

    /**
     * Carries the item into the constructor, so build() returns a SolriviaNativeAd.
     */
    static class Builder extends MaxNativeAd.Builder {
        private final BaseNativeAdItem nativeAdItem;

        public Builder(BaseNativeAdItem nativeAdItem) {
            super();
            this.nativeAdItem = nativeAdItem;
        }

        @Override
        public MaxNativeAd build() {
            return new SolriviaNativeAd(this);
        }
    }
}
