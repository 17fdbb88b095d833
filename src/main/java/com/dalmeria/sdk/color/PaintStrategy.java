/*
 * Animates a Paint from its colour at construction to the target. apply also invalidates the view,
 * because changing the paint alone does not redraw it.
 */
package com.dalmeria.sdk.color;

import android.graphics.Paint;
import android.widget.TextView;

/**
 * Recolours the fill of a shape background.
 */
public final class PaintStrategy extends ColorBlend {
    public final TextView view;
    public final Paint paint;

    public PaintStrategy(TextView view, Paint paint, int targetColor) {
        super(paint.getColor(), targetColor);
        this.view = view;
        this.paint = paint;
    }

    @Override
    public void apply(int color) {
        paint.setColor(color);
        view.invalidate();
    }
}
