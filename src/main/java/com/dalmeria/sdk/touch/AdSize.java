package com.dalmeria.sdk.touch;

/**
 * Width and height of an ad.
 */
public final class AdSize {
    public static final AdSize EMPTY = new AdSize(0, 0);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
