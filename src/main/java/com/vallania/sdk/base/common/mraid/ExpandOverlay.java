package com.vallania.sdk.base.common.mraid;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The layer an expanded or resized creative is shown in, over the app, with its close area.
 */
public final class ExpandOverlay extends FrameLayout {
    public final MraidWebView webView;
    public boolean expanded;
    public int widthPx;
    public int heightPx;

    public ExpandOverlay(Context context, MraidWebView webView, Runnable onClose) {
        super(context);
        this.webView = webView;
        setBackgroundColor(Color.BLACK);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(closeButton(context, v -> onClose.run()),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** The SDK's close button over web creatives: the word "Close" on dark grey. */
    public static TextView closeButton(Context context, OnClickListener onClick) {
        TextView close = new TextView(context);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(onClick);
        return close;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
