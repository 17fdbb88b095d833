package com.dalmeria.sdk.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

/**
 * View helpers.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Takes the web view out of its parent and frees it.
     */
    public static void destroyWebView(WebView webView) {
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        webView.destroy();
    }

    /**
     * Moves child into parent at index (-1: last), with the given layout or its own.
     */
    public static void addView(View child, ViewGroup parent, ViewGroup.LayoutParams params, int index) {
        if (child == null || parent == null) {
            return;
        }
        ViewParent oldParent = child.getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(child);
        }
        if (params != null) {
            parent.addView(child, index, params);
        } else {
            parent.addView(child, index);
        }
    }
}
