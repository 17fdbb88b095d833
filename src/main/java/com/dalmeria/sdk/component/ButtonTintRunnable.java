/*
 * Re-tints the renderer's CTA button with the ButtonUpdateData's tintColor, reusing ButtonAnimator
 * with a ButtonStateCallback whose fadeIn flag is true.
 */
package com.dalmeria.sdk.component;

import android.widget.Button;

import com.dalmeria.sdk.anim.AnimationCallback;
import com.dalmeria.sdk.color.ButtonAnimator;

public final class ButtonTintRunnable implements Runnable {

    public final ButtonUpdateData updateData;

    public ButtonTintRunnable(ButtonUpdateData updateData) {
        this.updateData = updateData;
    }

    @Override
    public final void run() {
        ButtonUpdateData updateData = this.updateData;
        AdRenderer renderer = updateData.renderer;
        Button ctaButton = renderer.ctaButton;
        int color = updateData.tintColor;
        // Nothing to do when the renderer created no CTA button.
        if (ctaButton == null) {
            return;
        }
        ButtonStateCallback callback = new ButtonStateCallback(renderer, ctaButton, true);
        ButtonAnimator.animateTextContrast(ctaButton, color, callback);
    }

}
