/*
 * Acts only on a Theme that carries a background image; otherwise it does nothing. It posts to the
 * shared main handler a BitmapDrawable of that image, built with the container's resources, for
 * the renderer. Posting keeps the view change on the main thread whatever thread calls onLoaded.
 */
package com.dalmeria.sdk.component;

import android.graphics.drawable.BitmapDrawable;

import com.dalmeria.sdk.render.LoadObserver;
import com.dalmeria.sdk.render.Theme;
import com.dalmeria.sdk.thread.MainHandler;

/**
 * Waits for the ad's theme and then sets its image as the background.
 */
public final class BackgroundLoader implements LoadObserver {
    public final AdRenderer renderer;

    public BackgroundLoader(AdRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onLoaded(Object context, Object arg) {
        final Theme theme = (Theme) arg;
        if (theme == null || theme.backgroundImage == null) {
            return;
        }
        MainHandler.ensureInit();
        MainHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                renderer.setBackgroundImage(new BitmapDrawable(renderer.adContainer.getResources(), theme.backgroundImage));
            }
        });
    }
}
