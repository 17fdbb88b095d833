package com.dalmeria.sdk.effect;

import android.view.View;

/**
 * Lifts a view with a shadow.
 */
public final class ViewElevation {
    private ViewElevation() {
    }

    public static void apply(View view, int px) {
        view.setElevation(px);
    }
}
