/*
 * Holds the CTA tint: the given colour, or 0 when it is null. A theme with a background colour
 * replaces the tint and posts a ButtonTintRunnable with this object to the main handler. Themes
 * without one keep the old tint and post nothing.
 */
package com.dalmeria.sdk.component;

import com.dalmeria.sdk.render.LoadObserver;
import com.dalmeria.sdk.render.Theme;
import com.dalmeria.sdk.thread.MainHandler;

/**
 * Waits for the ad's theme and then tints the CTA in its colour.
 */
public final class ButtonUpdateData implements LoadObserver {
    public final AdRenderer renderer;
    public int tintColor;

    public ButtonUpdateData(AdRenderer renderer, Integer color) {
        this.renderer = renderer;
        this.tintColor = color != null ? color : 0;
    }

    @Override
    public void onLoaded(Object context, Object arg) {
        Theme theme = (Theme) arg;
        if (theme == null || theme.backgroundColor == null) {
            return;
        }
        tintColor = theme.backgroundColor;
        MainHandler.ensureInit();
        MainHandler.handler.post(new ButtonTintRunnable(this));
    }
}
