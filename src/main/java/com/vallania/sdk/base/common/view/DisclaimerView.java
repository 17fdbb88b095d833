package com.vallania.sdk.base.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The disclaimer line under an ad: a first text and, when given, a second one below it.
 */
public class DisclaimerView extends TextView {

    public DisclaimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the texts in the color; hidden when both are empty. */
    public void bindDisclaimer(View root, String first, String second, int color) {
        StringBuilder text = new StringBuilder(first == null ? "" : first);
        if (!TextUtils.isEmpty(second)) {
            text.append(text.length() > 0 ? "\n" : "").append(second);
        }
        setText(text);
        setTextColor(color);
        setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
