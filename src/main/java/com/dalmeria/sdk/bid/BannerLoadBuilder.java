/*
 * Collects the values of a BannerLoad: frame rate, width, height, version and a network info
 * string that starts empty. buildPartial hands the builder to the BannerLoad constructor, then
 * calls onBuilt.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.BannerLoad;
import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of BannerLoad.
 */
public final class BannerLoadBuilder extends WireBuilder<BannerLoad> {
    public int frameRate;
    public int width;
    public int height;
    public int version;
    public String networkInfo = "";

    public BannerLoadBuilder() {
        super(BannerLoad.DEFAULT_INSTANCE);
    }

    @Override
    public BannerLoad buildPartial() {
        BannerLoad message = new BannerLoad(this);
        onBuilt();
        return message;
    }
}
