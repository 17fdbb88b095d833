package com.dalmeria.sdk.auction;

import android.webkit.URLUtil;

import com.dalmeria.sdk.bid.Filter;

/**
 * Keeps the impression and click trackers that can be sent: those with a network URL.
 */
public class TargetingFilter {
    public final Filter filter;

    public TargetingFilter(Filter filter) {
        this.filter = filter;
    }

    public boolean accept(com.dalmeria.sdk.bid.Tracker tracker) {
        return tracker != null && URLUtil.isNetworkUrl(tracker.url);
    }
}
