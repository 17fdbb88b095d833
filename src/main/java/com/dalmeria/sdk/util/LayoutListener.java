/*
 * Turns the view tree's global-layout notice into a LayoutCallback call that names the watched
 * view.
 */
package com.dalmeria.sdk.util;

import android.view.View;
import android.view.ViewTreeObserver;

import com.dalmeria.sdk.component.LayoutCallback;

/**
 * Hands each layout pass of a view to a callback.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final LayoutCallback callback;

    public LayoutListener(View view, LayoutCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onGlobalLayout() {
        // Fires on every layout pass while the listener stays registered, so the callback must
        // tolerate repeated calls.
        callback.onLayout(view);
    }
}
