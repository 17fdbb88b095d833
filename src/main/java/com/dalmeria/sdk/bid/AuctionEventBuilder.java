/*
 * Collects the values of an AuctionEvent, among them a double price, a currency rate, creative and
 * billing URL strings, and a precision string. Strings start empty and numbers at 0. buildPartial
 * hands the builder to the AuctionEvent constructor, then calls onBuilt.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.AuctionEvent;
import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of AuctionEvent.
 */
public final class AuctionEventBuilder extends WireBuilder<AuctionEvent> {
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

    public AuctionEventBuilder() {
        super(AuctionEvent.DEFAULT_INSTANCE);
    }

    @Override
    public AuctionEvent buildPartial() {
        AuctionEvent message = new AuctionEvent(this);
        onBuilt();
        return message;
    }
}
