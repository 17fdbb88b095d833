/*
 * On each animation frame, gets the strategy's colour for the current fraction and sets the
 * callback's text view to a dark or white text colour. The choice depends on that colour's
 * contrast with white. The strategy then applies the colour.
 */
package com.dalmeria.sdk.color;

import android.animation.ValueAnimator;
import android.widget.TextView;

import com.dalmeria.sdk.component.ButtonStateCallback;

public final class ContrastUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ColorStrategy colorStrategy;
    public final ButtonStateCallback textTarget;

    public ContrastUpdateListener(ColorStrategy strategy, ButtonStateCallback target) {
        this.colorStrategy = strategy;
        this.textTarget = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float fraction = ButtonAnimator.getAnimatedFraction(animation);
        int animatedColor = colorStrategy.evaluate(fraction);

        // 提取RGB
        int red = (animatedColor >> 16) & 0xFF;
        int green = (animatedColor >> 8) & 0xFF;
        int blue = animatedColor & 0xFF;

        // 根据当前颜色与白色的对比度选择文字颜色
        {
            ButtonStateCallback target = this.textTarget;
            double l1 = ButtonAnimator.relativeLuminance(red, green, blue);
            double l2 = ButtonAnimator.relativeLuminance(255, 255, 255);
            // Contrast ratio against white, whose luminance is 1.0. Example: black gives 1.05 /
            // 0.05 = 21, and grey 128 (luminance about 0.216) gives 1.05 / 0.266, about 3.95.
            double contrast = (Math.max(l1, l2) + 0.05f) / (Math.min(l1, l2) + 0.05f);

            TextView textView = target.textView;
            if (textView != null && contrast != Double.NaN) {
                // A ratio of 3 or less means the colour is too light for white text, so the fixed
                // dark colour is used; otherwise white (-1).
                if (contrast <= 3.0) {
                    textView.setTextColor(-14671580);
                } else {
                    textView.setTextColor(-1);
                }
            }
        }

        colorStrategy.apply(animatedColor);
    }
}
