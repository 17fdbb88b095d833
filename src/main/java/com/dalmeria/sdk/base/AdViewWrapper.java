package com.dalmeria.sdk.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalmeria.sdk.feedback.AdView;

/**
 * A public view of the SDK that hands its work to an implementation made on first use.
 */
public abstract class AdViewWrapper extends FrameLayout {
    private AdView viewImpl;

    public AdViewWrapper(Context context) {
        super(context);
    }

    public AdViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract AdView createViewImpl();

    public final AdView getViewImpl() {
        if (viewImpl == null) {
            viewImpl = createViewImpl();
        }
        return viewImpl;
    }
}
