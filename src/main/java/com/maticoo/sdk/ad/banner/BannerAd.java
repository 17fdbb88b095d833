package com.maticoo.sdk.ad.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view an app puts in its layout to show a banner ad. A banner's flow draws into the one
 * given as the context value "banner_ad"; a creative may hide and show it again.
 */
public class BannerAd extends FrameLayout {

    public BannerAd(Context context) {
        super(context);
    }

    public BannerAd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
