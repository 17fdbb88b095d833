/*
 * Closes a colour transition. When the animator ends, it tells the chosen ColorStrategy whether
 * the run was cancelled and removes the animator that ButtonAnimator stored on the text view under
 * the shared tag key.
 */
package com.dalmeria.sdk.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

import com.dalmeria.sdk.component.ButtonStateCallback;

public final class ColorTransitionListener extends AnimatorListenerAdapter {
    public final ColorStrategy callback;
    public final TextView textView;
    /**
     * Set in onAnimationCancel. Android calls onAnimationEnd after a cancel, so finish then
     * receives true.
     */
    public boolean cancelled = false;

    public ColorTransitionListener(ButtonStateCallback state, int targetColor, ColorStrategy colorStrategy, TextView view) {
        callback = colorStrategy;
        textView = view;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        callback.finish(cancelled);
        // 清除保存在视图上的动画实例
        textView.setTag(-2123303016, null);
    }
}
