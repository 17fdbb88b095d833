/*
 * An image view that scales its icon to fit and gives screen readers a label.
 */
package com.dalmeria.sdk.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * The ad options icon.
 */
public final class AdInfoIconView extends ImageView {
    public AdInfoIconView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setContentDescription("Ad options");
    }
}
