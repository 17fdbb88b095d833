/*
 * Immutable options for a full-screen video container: a layout id, an orientation, whether the ad
 * is rewarded, and call-to-action content with texts plus icon and image URLs. Values are set on
 * the public fields of a Builder and copied by the constructor; an unset builder int reads as 0
 * and an unset reference as null.
 */
package com.vallania.sdk.flow.components;

/**
 * The layout and content of a full-screen video container.
 */
public final class FullscreenContainerInitConfig {

    public static final class CtaConfig {
        public final String title;
        public final String description;
        public final String ctaText;
        public final String iconUrl;
        public final String imageUrl;

        public CtaConfig(String title, String description, String ctaText, String iconUrl, String imageUrl) {
            this.title = title;
            this.description = description;
            this.ctaText = ctaText;
            this.iconUrl = iconUrl;
            this.imageUrl = imageUrl;
        }
    }

    public static final class Builder {
        public int layoutId;
        public int orientation;
        public boolean rewardAdType;
        public CtaConfig ctaConfig;
    }

    public final int layoutId;
    public final int orientation;
    public final boolean rewardAdType;
    public final CtaConfig ctaConfig;

    public FullscreenContainerInitConfig(Builder builder) {
        layoutId = builder.layoutId;
        orientation = builder.orientation;
        rewardAdType = builder.rewardAdType;
        ctaConfig = builder.ctaConfig;
    }
}
