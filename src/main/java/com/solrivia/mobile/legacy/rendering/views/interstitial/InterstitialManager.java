/*
 * show builds a black full-screen dialog holding the creative, with Close at top right, and keeps
 * the dialog until it closes. The Close button and the back key both dismiss it, which runs
 * onClosed; destroy dismisses it after removing that listener.
 */
package com.solrivia.mobile.legacy.rendering.views.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

/** Shows a creative full screen over an activity, with a Close button. */
public class InterstitialManager {
    private Dialog dialog;
    private Runnable onClosed;

    /** Called once the shown creative is closed. */
    public void setOnClosed(Runnable onClosed) {
        this.onClosed = onClosed;
    }

    public void show(Activity activity, View creative) {
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        // A view may have only one parent, so the creative is taken out of its old one first;
        // addView would throw otherwise.
        if (creative.getParent() instanceof ViewGroup) {
            ((ViewGroup) creative.getParent()).removeView(creative);
        }
        root.addView(creative, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Button close = new Button(activity);
        close.setText("Close");
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(d -> {
            // Cleared before the callback, so a destroy called from onClosed finds nothing left to
            // dismiss.
            dialog = null;
            if (onClosed != null) {
                onClosed.run();
            }
        });
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /** Takes the creative down without telling anyone. */
    public void destroy() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
    }
}
