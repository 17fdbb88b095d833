package com.dalmeria.sdk.color;

/**
 * Decides which colours a palette may use.
 */
public interface PixelFilter {
    boolean isAllowed(int rgb, float[] hsl);
}
