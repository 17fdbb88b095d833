/*
 * Resumes every WebView inside a view when the view is attached to a window, and pauses them when
 * it is detached. Both callbacks go through setRunning, which walks the view tree depth first and
 * leaves other views untouched.
 */
package com.dalmeria.sdk.banner;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Runs a banner's web views while its view is in a window and pauses them when it leaves.
 */
public final class AttachListener implements View.OnAttachStateChangeListener {
    @Override
    public void onViewAttachedToWindow(View view) {
        setRunning(view, true);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        setRunning(view, false);
    }

    /**
     * The WebView test has to come first because a WebView is itself a ViewGroup; the children of
     * a WebView are not walked.
     */
    static void setRunning(View view, boolean running) {
        if (view instanceof WebView) {
            if (running) {
                ((WebView) view).onResume();
            } else {
                ((WebView) view).onPause();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setRunning(group.getChildAt(i), running);
            }
        }
    }
}
