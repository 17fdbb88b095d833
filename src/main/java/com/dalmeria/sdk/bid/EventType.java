package com.dalmeria.sdk.bid;

/**
 * Kind of an ad event sent to the event server.
 */
public enum EventType {
    AD_REQUEST(1), AD_RESPONSE(2), IMPRESSION(3), CLICK(4);

    private final int number;

    EventType(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
