/*
 * Builds a popup that holds the disclaimer as one block of black text on white and shows it as a
 * drop-down below an anchor view. Because it is focusable and outside-touchable, touches outside
 * it or the back key can dismiss it.
 */
package com.vallania.sdk.base.common.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallania.sdk.base.network.bean.DisclaimerInfo;

/**
 * The full disclaimer, shown under its menu button.
 */
public class DisclaimerPopupWindow extends PopupWindow {

    public DisclaimerPopupWindow(Context context, DisclaimerInfo info) {
        super(context);
        TextView text = new TextView(context);
        StringBuilder body = new StringBuilder();
        if (info != null) {
            // Title, content, text and link are joined in that order, one per line, and empty
            // parts are skipped. For example, only a title and a link give "title\nlink". A null
            // info leaves the text empty.
            for (String part : new String[]{info.title, info.content, info.text, info.link}) {
                if (!TextUtils.isEmpty(part)) {
                    body.append(body.length() > 0 ? "\n" : "").append(part);
                }
            }
        }
        text.setText(body);
        text.setTextColor(Color.BLACK);
        text.setPadding(24, 16, 24, 16);
        setContentView(text);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        // Focusable so the popup takes key events such as back, which dismisses it.
        setFocusable(true);
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
