package com.dalmeria.sdk.core.landing;

import android.view.View;

/**
 * The left of the title bar goes back a page, or closes the browser on the first page.
 */
public final class BackClickListener implements View.OnClickListener {
    public final WebViewActivityImpl page;

    public BackClickListener(WebViewActivityImpl page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        page.onBackPressed();
    }
}
