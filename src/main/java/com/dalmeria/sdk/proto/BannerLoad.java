/*
 * Carries the BANNER_LOAD report: frame rate, width, height, version and a network info string.
 * The values are copied from a BannerLoadBuilder and written as proto3 fields 1 to 5, skipping
 * those at their defaults.
 */
package com.dalmeria.sdk.proto;

import com.dalmeria.sdk.bid.BannerLoadBuilder;
import com.google.protobuf.CodedOutputStream;
import java.io.IOException;

/**
 * BANNER_LOAD report: how loading the banner page went.
 */
public final class BannerLoad extends WireMessage {
    public static final BannerLoad DEFAULT_INSTANCE = new BannerLoad();

    public int frameRate;
    public int width;
    public int height;
    public int version;
    public String networkInfo = "";

    public BannerLoad() {
    }

    public BannerLoad(BannerLoadBuilder builder) {
        super(builder);
        frameRate = builder.frameRate;
        width = builder.width;
        height = builder.height;
        version = builder.version;
        networkInfo = builder.networkInfo;
    }

    @Override
    public BannerLoad getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public BannerLoadBuilder newBuilder() {
        return new BannerLoadBuilder();
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        // A 320 by 50 banner with the other fields unset encodes as tag 16 with 320 (two varint
        // bytes) and tag 24 with 50, five bytes in all.
        if (frameRate != 0) output.writeInt32(1, frameRate);
        if (width != 0) output.writeInt32(2, width);
        if (height != 0) output.writeInt32(3, height);
        if (version != 0) output.writeInt32(4, version);
        if (!networkInfo.isEmpty()) output.writeString(5, networkInfo);
    }
}
