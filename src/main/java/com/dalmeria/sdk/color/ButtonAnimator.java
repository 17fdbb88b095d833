/*
 * Static colour helpers for button colour transitions: dominant-colour extraction through
 * PaletteBuilder, sRGB relative luminance, alpha and HSL conversion. animateTextContrast unwraps a
 * text view's background to choose a ColorStrategy. It then cancels any animator stored on the
 * view under a fixed tag key and runs a linear 0-to-1 ValueAnimator. On each frame,
 * ContrastUpdateListener applies the evaluated colour and picks a readable text colour. At the
 * end, ColorTransitionListener finishes the strategy and clears the same tag key, so both classes
 * must keep using one id.
 */
package com.dalmeria.sdk.color;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.dalmeria.sdk.component.ButtonStateCallback;

public abstract class ButtonAnimator {

    /**
     * 颜色提取工具
     */
    public static Integer extractDominantColor(Bitmap bitmap) {
        // Returns null for a null bitmap, when the palette has no dominant swatch, or when
        // building throws. For example, PaletteBuilder rejects a recycled bitmap with an exception
        // that is swallowed here.
        if (bitmap == null) return null;
        try {
            PaletteBuilder builder = new PaletteBuilder(bitmap);
            Palette palette = builder.generate();
            Swatch swatch = palette.dominantSwatch;
            if (swatch != null) {
                return swatch.rgb;
            }
        } catch (Exception e) {
            // 提取失败时返回 null
        }
        return null;
    }

    /**
     * 获取动画当前值，缺省为 1
     */
    public static float getAnimatedFraction(ValueAnimator animator) {
        // Falls back to 1, the end of the transition, when there is no animator or its value is
        // not a Float, so callers then get the final colour.
        if (animator == null) return 1f;
        Object value = animator.getAnimatedValue();
        return (value instanceof Float) ? (Float) value : 1f;
    }

    /**
     * 计算相对亮度
     */
    public static double relativeLuminance(int r, int g, int b) {
        // 标准化到 0-1 范围
        var rgb = new double[]{r / 255.0f, g / 255.0f, b / 255.0f};

        // 根据 SRGB 标准转换为线性值
        for (int i = 0; i < 3; i++) {
            var value = rgb[i];
            // Values at or below 0.03928 are on the linear part of the sRGB curve and are divided
            // by 12.92; brighter values use the 2.4 power. Example: 255 gives 1.0, which stays
            // 1.0, and the weights sum to 1, so white has luminance 1.0 and black 0.
            rgb[i] = value <= 0.03928f
                    ? value / 12.92f
                    : Math.pow((value + 0.055f) / 1.055f, 2.4f);
        }

        // 加权亮度公式
        return (0.2126f * rgb[0]) + (0.7152f * rgb[1]) + (0.0722f * rgb[2]);
    }

    /**
     * 为颜色设置透明度
     */
    public static int withAlpha(int color, float alpha) {
        // Keeps the low 24 RGB bits and replaces the top byte with alpha*255, clamped to 0..255.
        // Example: 0xFF336699 with alpha 0.5 gives (int)127.5 = 127 = 0x7F, so the result is
        // 0x7F336699.
        return color & 0xFFFFFF | ((0xFF & Math.max(0, Math.min(255, (int) (alpha * 255)))) << 24);
    }

    /**
     * RGB 转 HSL，结果写入 outHsl
     */
    public static void rgbToHsl(int red, int green, int blue, float[] outHsl) {
        float rf = red / 255f;
        float gf = green / 255f;
        float bf = blue / 255f;
        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float deltaMaxMin = max - min;
        float l, s, h;
        l = (max + min) / 2f;
        // For greys max equals min, so hue and saturation are 0. This branch also keeps the
        // saturation formula from dividing by zero, since its denominator is 0 only when lightness
        // is 0 or 1, which needs max == min.
        if (max == min) {
            s = h = 0f;
        } else {
            // The hue sector depends on which channel is largest, and the red sector can come out
            // negative. Example: pure red gives l = 0.5, h = 0, s = 1 / (1 - |0|) = 1; pure blue
            // gives h = 4, which becomes 240 degrees below.
            if (max == rf) h = ((gf - bf) / deltaMaxMin) % 6f;
            else if (max == gf) h = ((bf - rf) / deltaMaxMin) + 2f;
            else h = ((rf - gf) / deltaMaxMin) + 4f;
            s = deltaMaxMin / (1f - Math.abs(2f * l - 1f));
        }
        // Converts the sector to degrees and wraps negatives. Example: -0.5 % 6 stays -0.5, times
        // 60 gives -30, and adding 360 gives 330.
        h = (h * 60f) % 360f;
        if (h < 0f) h += 360f;
        // The results are clamped to hue 0..360 and saturation and lightness 0..1. outHsl must
        // hold at least three elements.
        outHsl[0] = h < 0 ? 0 : (h > 360f ? 360f : h);
        outHsl[1] = s < 0 ? 0 : (s > 1f ? 1f : s);
        outHsl[2] = l < 0 ? 0 : (l > 1f ? 1f : l);
    }

    /**
     * 按背景类型选择颜色策略，并启动颜色过渡动画
     */
    public static void animateTextContrast(
            TextView view, int targetColor, ButtonStateCallback callback) {
        // Does nothing for a null view. The callback must be non-null because its fadeIn flag is
        // read further down.
        if (view == null) return;
        var backgroundDrawable = view.getBackground();
        // For a layered background, the layer with id android.R.id.background is used when
        // present; otherwise the whole LayerDrawable goes into unwrapping.
        if (backgroundDrawable instanceof LayerDrawable) {
            var background = ((LayerDrawable) backgroundDrawable).findDrawableByLayerId(android.R.id.background);
            if (background != null) {
                backgroundDrawable = background;
            }
        }
        // 通过反射逐层解包 getDrawable()，最多 10 层
        int level = 0;
        while (true) {
            Object nextDrawable = null;
            // After ten successful unwraps, or on a null drawable, the background becomes null,
            // which falls through to ViewStrategy.
            if (level >= 10 || backgroundDrawable == null) {
                backgroundDrawable = null;
                break;
            }
            level++;
            // Only a public no-argument getDrawable() declared to return exactly Drawable is used;
            // methods returning a subclass are skipped. An invocation error ends the search at
            // this level and leaves nextDrawable null.
            for (var method : backgroundDrawable.getClass().getMethods()) {
                if (!TextUtils.equals("getDrawable", method.getName())) {
                    continue;
                }
                if (method.getParameterTypes().length != 0) {
                    continue;
                }
                if (method.getReturnType() != Drawable.class) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    nextDrawable = method.invoke(backgroundDrawable);
                    break;
                } catch (Exception e) {
                    // 忽略异常，不影响后续逻辑
                    Log.getStackTraceString(e);
                    break;
                }
            }
            // Stops at the first drawable that yields no wrapped Drawable and keeps that drawable
            // as the one to classify.
            if (!(nextDrawable instanceof Drawable)) {
                break;
            }
            backgroundDrawable = (Drawable) nextDrawable;
        }
        var apply0 = backgroundDrawable;
        ColorStrategy colorStrategy;
        if (apply0 instanceof ColorDrawable) {
            // 情况1：纯色 Drawable
            colorStrategy = new ColorDrawableStrategy(view, (ColorDrawable) apply0, targetColor);
        } else if (apply0 instanceof ShapeDrawable) {
            // 情况2：形状背景
            Paint paint = ((ShapeDrawable) apply0).getPaint();
            var style = paint.getStyle();
            if (style == Paint.Style.FILL || style == Paint.Style.FILL_AND_STROKE) {
                // 填充模式，通过 Paint 着色
                colorStrategy = new PaintStrategy(view, paint, targetColor);
            } else {
                // 描边模式，使用 View 策略
                colorStrategy = new ViewStrategy(view, targetColor);
            }
        } else {
            // 情况3：其他 Drawable，使用 View 策略
            colorStrategy = new ViewStrategy(view, targetColor);
        }

        // Any transition still running on this view is cancelled first, so two animators never
        // write colours to the same view at once.
        var oldAnimator = view.getTag(-2123303016);
        if (oldAnimator instanceof ValueAnimator) {
            ((ValueAnimator) oldAnimator).cancel();
        }

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // When fadeIn is set, the animator keeps its default duration, since -1 only means "don't
        // set". Otherwise the duration is 0, so the transition jumps straight to the final colour.
        long duration = callback.fadeIn ? -1 : 0;
        if (duration != -1) {
            animator.setDuration(duration);
        }
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ContrastUpdateListener(colorStrategy, callback));
        animator.addListener(new ColorTransitionListener(callback, targetColor, colorStrategy, view));
        animator.start();
        // Stored so the next call on this view can cancel it. ColorTransitionListener clears it
        // when the animation ends.
        view.setTag(-2123303016, animator);
    }
}
