/*
 * Creates a new empty FrameLayout from the given context and exposes it as the banner's public
 * content view.
 */
package com.vallania.sdk.flow.components.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A container view for the creative.
 */
public class BannerViewContainer implements BannerContainer {
    public View contentView;

    public BannerViewContainer(Context context) {
        contentView = new FrameLayout(context);
    }
}
