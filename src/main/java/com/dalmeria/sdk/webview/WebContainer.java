package com.dalmeria.sdk.webview;

import android.content.Context;
import android.widget.FrameLayout;

import com.dalmeria.sdk.banner.LoadCallback;
import com.dalmeria.sdk.util.ViewUtils;

/**
 * The web views of an ad (layout mode 1 in a page, 2 full screen) in their root layout; the
 * expanded ones are there once the page asks to be expanded.
 */
public final class WebContainer {
    public final Context context;
    public final int layoutMode;
    public final FrameLayout rootLayout;
    public final WebViewBridge bridge = new WebViewBridge(this);
    public final WebViewBridge expandBridge = new WebViewBridge(this);
    public LoadCallback loadCallback;
    public AdWebView webView;
    public AdWebView expandWebView;

    public WebContainer(Context context, int layoutMode) {
        this.context = context;
        this.layoutMode = layoutMode;
        this.rootLayout = new FrameLayout(context);
    }

    public void destroy() {
        loadCallback = null;
        if (webView != null) {
            ViewUtils.destroyWebView(webView);
            webView = null;
        }
        if (expandWebView != null) {
            ViewUtils.destroyWebView(expandWebView);
            expandWebView = null;
        }
        rootLayout.removeAllViews();
    }
}
