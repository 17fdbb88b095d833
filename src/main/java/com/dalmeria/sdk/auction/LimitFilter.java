package com.dalmeria.sdk.auction;

import com.dalmeria.sdk.bid.Filter;

/**
 * Keeps the auction win and loss trackers that can be sent.
 */
public final class LimitFilter extends TargetingFilter {
    public LimitFilter(Filter filter) {
        super(filter);
    }
}
