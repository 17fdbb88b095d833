package com.dalmeria.sdk.feedback;

import android.view.ViewGroup;

import com.dalmeria.sdk.auction.Ad;
import com.dalmeria.sdk.base.AdViewWrapper;

/**
 * The ad options view's implementation: the ad it is for and the container of its icon.
 */
public final class AdViewImpl implements AdView {
    public final ViewGroup container;
    public Ad ad;

    public AdViewImpl(AdViewWrapper wrapper) {
        this.container = wrapper;
    }

    @Override
    public boolean containsPoint(int x, int y) {
        return x >= 0 && y >= 0 && x <= container.getWidth() && y <= container.getHeight();
    }

    @Override
    public Object getAreaTag(int x, int y) {
        return container.getTag();
    }
}
