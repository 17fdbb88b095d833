/*
 * Starts from transparent whatever the view showed before. Each apply replaces the whole
 * background with a plain colour.
 */
package com.dalmeria.sdk.color;

import android.graphics.Color;
import android.widget.TextView;

/**
 * Replaces any other background with the colour.
 */
public final class ViewStrategy extends ColorBlend {
    public final TextView view;

    public ViewStrategy(TextView view, int targetColor) {
        super(Color.TRANSPARENT, targetColor);
        this.view = view;
    }

    @Override
    public void apply(int color) {
        view.setBackgroundColor(color);
    }
}
