/*
 * Holds the AD_REQUEST report's values as public fields and turns them into an AdRequestEvent.
 */
package com.dalmeria.sdk.proto;

import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of AdRequestEvent.
 */
public final class AdRequestBuilder extends WireBuilder<AdRequestEvent> {
    public int eventCode;
    public int errorCode;
    public String errorMessage = "";
    public int parseCost;
    public int loadCost;
    public int netReqCost;

    public AdRequestBuilder() {
        super(AdRequestEvent.DEFAULT_INSTANCE);
    }

    @Override
    public AdRequestEvent buildPartial() {
        // Builds from the public fields, not from the encoded bytes that WireBuilder's merge
        // collects.
        AdRequestEvent message = new AdRequestEvent(this);
        onBuilt();
        return message;
    }
}
