package com.dalmeria.sdk.core.landing;

import android.view.MotionEvent;
import android.view.View;

/**
 * Notes that the user touched the page, so the next link may open another app.
 */
public final class WebTouchListener implements View.OnTouchListener {
    public final WebViewActivityImpl page;

    public WebTouchListener(WebViewActivityImpl page) {
        this.page = page;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            page.pending = true;
        }
        return false;
    }
}
