/*
 * Animates a ColorDrawable from the colour it held at construction to the target. Each apply sets
 * the drawable's colour and invalidates the view so the change is drawn.
 */
package com.dalmeria.sdk.color;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

/**
 * Recolours a plain colour background.
 */
public final class ColorDrawableStrategy extends ColorBlend {
    public final TextView view;
    public final ColorDrawable drawable;

    public ColorDrawableStrategy(TextView view, ColorDrawable drawable, int targetColor) {
        super(drawable.getColor(), targetColor);
        this.view = view;
        this.drawable = drawable;
    }

    @Override
    public void apply(int color) {
        drawable.setColor(color);
        view.invalidate();
    }
}
