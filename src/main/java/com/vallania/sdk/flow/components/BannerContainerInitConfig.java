/*
 * Immutable options for a banner video container: whether it is a rewarded ad, its call-to-action
 * texts, and its icons. Callers fill the public fields of a Builder and pass it to the
 * constructor, which copies them.
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.base.network.bean.Icon;

/**
 * What a banner video container shows besides the video.
 */
public final class BannerContainerInitConfig {

    public static final class CtaConfig {
        public final String title;
        public final String description;
        public final String ctaText;

        public CtaConfig(String title, String description, String ctaText) {
            this.title = title;
            this.description = description;
            this.ctaText = ctaText;
        }
    }

    public static final class Builder {
        public boolean rewardAdType;
        public CtaConfig ctaConfig;
        public Icon[] icons;
    }

    public final boolean rewardAdType;
    public final CtaConfig ctaConfig;
    public final Icon[] icons;

    public BannerContainerInitConfig(Builder builder) {
        rewardAdType = builder.rewardAdType;
        ctaConfig = builder.ctaConfig;
        // Only the array reference is copied, so later changes to the builder's array also show up
        // here.
        icons = builder.icons;
    }
}
