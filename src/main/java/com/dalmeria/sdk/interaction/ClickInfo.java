package com.dalmeria.sdk.interaction;

import com.dalmeria.sdk.action.LandingResult;

/**
 * What a click opened: the URL, the page kind (0 another app, 1 the in-app page), where the click
 * came from (1 the ad, 2 the landing page), the outcome and whether something opened.
 */
public final class ClickInfo {
    public final String url;
    public final int pageType;
    public final int source;
    public final LandingResult result;
    public final boolean opened;
    public int index;

    public ClickInfo(String url, int pageType, int source, LandingResult result, boolean opened) {
        this.url = url;
        this.pageType = pageType;
        this.source = source;
        this.result = result;
        this.opened = opened;
    }
}
