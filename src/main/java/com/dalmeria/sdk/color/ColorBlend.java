package com.dalmeria.sdk.color;

import android.animation.ArgbEvaluator;

/**
 * A ColorStrategy's colour at a point of the animation, and its end colour once it runs to the
 * end; a transition that another one cut short leaves the colour to that one.
 */
public abstract class ColorBlend implements ColorStrategy {
    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();

    public final int startColor;
    public final int targetColor;

    protected ColorBlend(int startColor, int targetColor) {
        this.startColor = startColor;
        this.targetColor = targetColor;
    }

    @Override
    public final int evaluate(float fraction) {
        return (Integer) EVALUATOR.evaluate(fraction, startColor, targetColor);
    }

    @Override
    public final void finish(boolean cancelled) {
        if (!cancelled) {
            apply(targetColor);
        }
    }
}
