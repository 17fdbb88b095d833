package com.dalmeria.sdk.render;

import android.graphics.Bitmap;

/**
 * The look taken from an ad's end-card image: the image and its dominant colour.
 */
public final class Theme {
    public Integer backgroundColor;
    public Bitmap backgroundImage;
}
