package com.dalmeria.sdk.color;

import android.util.SparseBooleanArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The colours of an image, the one chosen for each target, and the most common one.
 */
public final class Palette {
    /**
     * Leaves out colours near black or white, and the reds close to the red I line of the HSL
     * hue circle.
     */
    public static final PixelFilter DEFAULT_FILTER = new PixelFilter() {
        @Override
        public boolean isAllowed(int rgb, float[] hsl) {
            boolean black = hsl[2] <= 0.05f;
            boolean white = hsl[2] >= 0.95f;
            boolean redILine = hsl[0] >= 10f && hsl[0] <= 37f && hsl[1] <= 0.82f;
            return !black && !white && !redILine;
        }
    };

    public final List<Swatch> swatches;
    public final List<PaletteTarget> targets;
    public final Map<PaletteTarget, Swatch> selectedSwatches = new HashMap<>();
    public final SparseBooleanArray usedColors = new SparseBooleanArray();
    public final Swatch dominantSwatch;

    public Palette(List<Swatch> swatches, List<PaletteTarget> targets) {
        this.swatches = swatches;
        this.targets = targets;
        Swatch dominant = null;
        for (Swatch swatch : swatches) {
            if (dominant == null || swatch.population > dominant.population) {
                dominant = swatch;
            }
        }
        this.dominantSwatch = dominant;
    }
}
