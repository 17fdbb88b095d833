/*
 * Animation callback holding the renderer, the animated text view and a fadeIn flag, which
 * AdRenderer.attachTo sets false and ButtonTintRunnable sets true.
 */
package com.dalmeria.sdk.component;

import android.widget.TextView;

import com.dalmeria.sdk.anim.AnimationCallback;

public final class ButtonStateCallback extends AnimationCallback {

    public final AdRenderer renderer;

    public final TextView textView;

    public final boolean fadeIn;

    public ButtonStateCallback(AdRenderer renderer, TextView textView, boolean fadeIn) {
        this.renderer = renderer;
        this.textView = textView;
        this.fadeIn = fadeIn;
    }
}
