/*
 * Makes the renderer's hidden close button visible again with a 200 ms decelerating fade-in. A
 * missing button, or one already visible, is left alone, so running this twice does not restart
 * the fade.
 */
package com.dalmeria.sdk.component;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

/**
 * Shows the close button again, fading in over 200 ms, once its delay is over.
 */
public final class HideRunnable implements Runnable {
    public final AdRenderer renderer;

    public HideRunnable(AdRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        View button = renderer.countDownButton;
        if (button == null || button.getVisibility() == View.VISIBLE) {
            return;
        }
        button.setVisibility(View.VISIBLE);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(200L);
        fadeIn.setInterpolator(new DecelerateInterpolator(1.5f));
        // Fill-after keeps the final alpha of 1 once the animation ends.
        fadeIn.setFillAfter(true);
        button.startAnimation(fadeIn);
    }
}
