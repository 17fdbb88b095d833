/*
 * Settings for one swatch search: minimum, target and maximum values for saturation and lightness,
 * plus weights for the saturation, lightness and population scores. A plain instance accepts any
 * saturation and lightness and aims at 0.5 for both. DEFAULT narrows lightness to 0.3–0.7, still
 * aiming at 0.5. It also needs saturation of at least 0.35, aiming at full saturation, and keeps
 * the constructor's maximum of 1.
 */
package com.dalmeria.sdk.color;

/**
 * 颜色样本目标配置
 */
public final class PaletteTarget {
    private static final float MIN_NORMAL_LUMA = 0.3f;
    private static final float TARGET_NORMAL_LUMA = 0.5f;
    private static final float MAX_NORMAL_LUMA = 0.7f;

    private static final float TARGET_VIBRANT_SATURATION = 1f;
    private static final float MIN_VIBRANT_SATURATION = 0.35f;

    private static final float WEIGHT_SATURATION = 0.24f;
    private static final float WEIGHT_LUMA = 0.52f;
    private static final float WEIGHT_POPULATION = 0.24f;

    /**
     * Built before the static block runs, so all the constructor values are set and the block only
     * overrides some entries.
     */
    public static final PaletteTarget DEFAULT = new PaletteTarget();

    static {
        /* 默认鲜艳 (Vibrant) */
        DEFAULT.lightnessTargets[0] = MIN_NORMAL_LUMA;
        DEFAULT.lightnessTargets[1] = TARGET_NORMAL_LUMA;
        DEFAULT.lightnessTargets[2] = MAX_NORMAL_LUMA;
        DEFAULT.saturationTargets[0] = MIN_VIBRANT_SATURATION;
        DEFAULT.saturationTargets[1] = TARGET_VIBRANT_SATURATION;
    }

    /**
     * 样本目标属性：
     * - saturationTargets: [minSaturation, targetSaturation, maxSaturation]
     * - lightnessTargets: [minLuma, targetLuma, maxLuma]
     * - weights: [saturationWeight, lumaWeight, populationWeight]
     */
    public final float[] saturationTargets = new float[3];
    public final float[] lightnessTargets = new float[3];
    /**
     * The arrays are final, but their contents can change: PaletteBuilder.generate normalises the
     * weights in place.
     */
    public final float[] weights = new float[3];

    public PaletteTarget() {
        // 默认配置
        saturationTargets[0] = 0f;
        saturationTargets[1] = 0.5f;
        saturationTargets[2] = 1f;
        lightnessTargets[0] = 0f;
        lightnessTargets[1] = 0.5f;
        lightnessTargets[2] = 1f;
        weights[0] = WEIGHT_SATURATION;
        weights[1] = WEIGHT_LUMA;
        weights[2] = WEIGHT_POPULATION;
    }
}
