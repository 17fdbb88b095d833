package com.dalmeria.sdk.color;

import android.graphics.Color;

/**
 * A colour found in an image and how many of its pixels have it; hsl is filled on first use.
 */
public final class Swatch {
    public final int rgb;
    public final int red;
    public final int green;
    public final int blue;
    public final int population;
    public float[] hsl;

    public Swatch(int rgb, int population) {
        this.rgb = rgb;
        this.red = Color.red(rgb);
        this.green = Color.green(rgb);
        this.blue = Color.blue(rgb);
        this.population = population;
    }
}
