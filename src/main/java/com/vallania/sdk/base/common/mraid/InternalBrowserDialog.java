package com.vallania.sdk.base.common.mraid;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An in-app browser over the ad, for creatives that open pages inside the app.
 */
public final class InternalBrowserDialog extends Dialog {
    public final MraidWebView webView;
    public final String url;
    public final ControllerHolder holder;

    public InternalBrowserDialog(Activity activity, String url, ControllerHolder holder) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.url = url;
        this.holder = holder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView close = ExpandOverlay.closeButton(activity, v -> dismiss());
        root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new MraidWebView(activity);
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        setOnDismissListener(d -> {
            webView.stopLoading();
            webView.destroy();
            // A destroyed web view can't be shown again, so the next link opens a new dialog.
            if (holder.controller.internalBrowser == d) {
                holder.controller.internalBrowser = null;
            }
        });
        webView.loadUrl(url);
    }
}
