/*
 * Carries the AUCTION report: price and currency rate as doubles, ints for level, size, type and
 * duration, and strings for creative, billing URL and precision. The values are copied from an
 * AuctionEventBuilder and written as proto3 fields 1 to 10 in number order, each skipped when it
 * is at its default.
 */
package com.dalmeria.sdk.proto;

import com.dalmeria.sdk.bid.AuctionEventBuilder;
import com.google.protobuf.CodedOutputStream;
import java.io.IOException;

/**
 * AUCTION report.
 */
public final class AuctionEvent extends WireMessage {
    public static final AuctionEvent DEFAULT_INSTANCE = new AuctionEvent();

    public int priceMin;
    public double price;
    public String creative = "";
    public String billingUrl = "";
    public double currencyRate;
    public int level;
    public int size;
    public int type;
    public int duration;
    public String precision = "";

    public AuctionEvent() {
    }

    public AuctionEvent(AuctionEventBuilder builder) {
        super(builder);
        priceMin = builder.priceMin;
        price = builder.price;
        creative = builder.creative;
        billingUrl = builder.billingUrl;
        currencyRate = builder.currencyRate;
        level = builder.level;
        size = builder.size;
        type = builder.type;
        duration = builder.duration;
        precision = builder.precision;
    }

    @Override
    public AuctionEvent getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public AuctionEventBuilder newBuilder() {
        return new AuctionEventBuilder();
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        if (priceMin != 0) output.writeInt32(1, priceMin);
        // Raw bits decide the skip, so only +0.0 is left out, while -0.0 (bits 0x8000000000000000)
        // and NaN are written. A price of 1.25 goes out as tag 17 (field 2, fixed 64-bit) followed
        // by eight bytes.
        if (Double.doubleToRawLongBits(price) != 0) output.writeDouble(2, price);
        if (!creative.isEmpty()) output.writeString(3, creative);
        if (!billingUrl.isEmpty()) output.writeString(4, billingUrl);
        // Same rule as price: a currency rate of exactly 0.0 reads back the same as an unset one.
        if (Double.doubleToRawLongBits(currencyRate) != 0) output.writeDouble(5, currencyRate);
        if (level != 0) output.writeInt32(6, level);
        if (size != 0) output.writeInt32(7, size);
        if (type != 0) output.writeInt32(8, type);
        if (duration != 0) output.writeInt32(9, duration);
        if (!precision.isEmpty()) output.writeString(10, precision);
    }
}
