package com.nornelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The ad mark shown over an ad; its layout gives its text and colours.
 */
public class AlxLogoView extends TextView {

    public AlxLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
