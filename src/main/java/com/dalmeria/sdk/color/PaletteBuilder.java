/*
 * Builds a Palette from a bitmap. Large images are first scaled down to about 112x112 pixels of
 * area. The pixels then go through the default filter into a ColorCutQuantizer with a colour count
 * of 16. For each PaletteTarget, every swatch inside the target's saturation and lightness ranges
 * is scored, and the best one is recorded in the palette's selected swatches. Colours picked for
 * one target are marked in usedColors so later targets skip them, and the marks are cleared before
 * returning.
 */
package com.dalmeria.sdk.color;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 配色算法构建器
 */
public final class PaletteBuilder {
    public final ArrayList<PaletteTarget> targets = new ArrayList<>();
    public final int colorCount = 16;
    public final int resizeArea = 112 * 112;
    /**
     * Because resizeArea is positive, the resizeDimension branch in generate is never taken.
     */
    public final int resizeDimension = -1;
    public final ArrayList<PixelFilter> filters = new ArrayList<>();
    public final Bitmap bitmap;

    /**
     * Rejects null or recycled bitmaps. Only the reference is kept, so the bitmap must stay
     * unrecycled until generate runs.
     */
    public PaletteBuilder(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IllegalArgumentException("Bitmap is not valid");
        }
        filters.add(Palette.DEFAULT_FILTER);
        this.bitmap = bitmap;
        // 默认目标
        targets.add(PaletteTarget.DEFAULT);
    }

    /**
     * 生成配色方案
     *
     * @return 包含各目标所选颜色样本的配色方案
     */
    public final Palette generate() {
        Bitmap scaledBitmap = bitmap;
        if (scaledBitmap == null) {
            throw new AssertionError();
        }

        // 降采样参数
        double scaleRatio = -1;
        // Example: a 448x448 bitmap has area 200704, which exceeds 12544, so the ratio is
        // sqrt(12544 / 200704) = 0.25 and it is scaled to 112x112. Bitmaps at or under that area
        // are used unscaled.
        if (resizeArea > 0) {
            final int area = bitmap.getWidth() * bitmap.getHeight();
            if (area > resizeArea) {
                scaleRatio = Math.sqrt(resizeArea / (double) area);
            }
        } else if (resizeDimension > 0) {
            final int largestDimension = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (largestDimension > resizeDimension) {
                scaleRatio = resizeDimension / (double) largestDimension;
            }
        }

        if (scaleRatio > 0) {
            // Rounding up keeps each side at least one pixel for a non-empty bitmap.
            int finalWidth = (int) Math.ceil(bitmap.getWidth() * scaleRatio);
            int finalHeight = (int) Math.ceil(bitmap.getHeight() * scaleRatio);
            try {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, false);
            } catch (Throwable error) {
                Log.getStackTraceString(error);
                scaledBitmap = null;
            }
        }

        // 批量像素提取
        final int width = scaledBitmap.getWidth();
        final int height = scaledBitmap.getHeight();
        final int[] pixels = new int[width * height];
        // Copies every pixel row by row into one array, using the width as the stride.
        scaledBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // 准备像素过滤器
        PixelFilter[] filterArray = filters.isEmpty() ? null : filters.toArray(new PixelFilter[filters.size()]);

        // 颜色量化
        ColorCutQuantizer quantizer = new ColorCutQuantizer(pixels, colorCount, filterArray);

        // 回收缩放后的位图
        if (scaledBitmap != bitmap) {
            // Only the scaled copy is recycled; the caller's bitmap is left intact.
            scaledBitmap.recycle();
        }

        List<Swatch> swatches = emitGeneratedSwatches(quantizer);
        Palette palette = new Palette(swatches, targets);

        // 为每个目标选出得分最高且未被占用的颜色样本
        int size = targets.size();
        for (int i = 0; i < size; i++) {
            PaletteTarget target = (PaletteTarget) palette.targets.get(i);

            // 归一化权重
            int weightCount = target.weights.length;
            // Scales the positive weights so they sum to 1; the defaults 0.24, 0.52 and 0.24
            // already do. Non-positive weights stay as they are and add no score. The target's own
            // array is changed, so a shared target such as PaletteTarget.DEFAULT is normalised in
            // place.
            float weightSum = 0f;
            for (int j = 0; j < weightCount; j++) {
                float weight = target.weights[j];
                if (weight > 0f) {
                    weightSum += weight;
                }
            }
            if (weightSum != 0f) {
                int count = target.weights.length;
                for (int j = 0; j < count; j++) {
                    float weight = target.weights[j];
                    if (weight > 0f) {
                        target.weights[j] = weight / weightSum;
                    }
                }
            }

            Map<PaletteTarget, Swatch> selected = palette.selectedSwatches;
            int swatchCount = palette.swatches.size();
            float maxScore = 0f;
            Swatch best = null;
            for (int j = 0; j < swatchCount; j++) {
                Swatch swatch = (Swatch) palette.swatches.get(j);
                if (swatch.hsl == null) {
                    swatch.hsl = new float[3];
                }
                ButtonAnimator.rgbToHsl(swatch.red, swatch.green, swatch.blue, swatch.hsl);
                float[] hsl = swatch.hsl;
                float saturation = hsl[1];
                // Only swatches within the target's min and max saturation and lightness are
                // scored, and only if an earlier target has not already taken their rgb.
                if (saturation >= target.saturationTargets[0] && saturation <= target.saturationTargets[2]) {
                    float lightness = hsl[2];
                    if (lightness >= target.lightnessTargets[0] && lightness <= target.lightnessTargets[2]
                            && !palette.usedColors.get(swatch.rgb)) {
                        if (swatch.hsl == null) {
                            swatch.hsl = new float[3];
                        }
                        ButtonAnimator.rgbToHsl(swatch.red, swatch.green, swatch.blue, swatch.hsl);
                        float[] swatchHsl = swatch.hsl;
                        Swatch dominant = palette.dominantSwatch;
                        // Population is measured against the dominant swatch's population, or
                        // against 1 when there is no dominant swatch.
                        int maxPopulation = dominant != null ? dominant.population : 1;
                        float saturationWeight = target.weights[0];
                        float saturationScore = saturationWeight > 0f
                                ? (1f - Math.abs(swatchHsl[1] - target.saturationTargets[1])) * saturationWeight : 0f;
                        float lightnessWeight = target.weights[1];
                        float lightnessScore = lightnessWeight > 0f
                                ? (1f - Math.abs(swatchHsl[2] - target.lightnessTargets[1])) * lightnessWeight : 0f;
                        float populationWeight = target.weights[2];
                        // Example with the default target: a swatch with saturation 0.8, lightness
                        // 0.5 and half the dominant population scores (1 - 0.2) * 0.24 + 1 * 0.52
                        // + 0.5 * 0.24 = 0.832.
                        float score = saturationScore + lightnessScore
                                + (populationWeight > 0f ? (float) swatch.population / maxPopulation * populationWeight : 0f);
                        // The first eligible swatch always wins, even with a score of 0. Later
                        // swatches replace it only with a strictly higher score, so ties keep the
                        // earlier one.
                        if (best == null || score > maxScore) {
                            maxScore = score;
                            best = swatch;
                        }
                    }
                }
            }
            if (best != null) {
                palette.usedColors.append(best.rgb, true);
            }
            // A target with no eligible swatch is stored with a null value.
            selected.put(target, best);
        }
        // Clearing here means the used-colour marks only apply within this one generate call.
        palette.usedColors.clear();
        return palette;
    }

    /**
     * 取出量化得到的颜色样本
     */
    private List<Swatch> emitGeneratedSwatches(ColorCutQuantizer quantizer) {
        // Hands back the quantizer's own swatch list, which the Palette then holds.
        return quantizer.swatches;
    }
}
