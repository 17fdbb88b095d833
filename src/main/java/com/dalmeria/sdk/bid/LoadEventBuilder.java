/*
 * Holds the ten LoadEvent values as public fields with the same defaults. buildPartial copies them
 * into a new LoadEvent and then calls onBuilt, so set every field before building.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of LoadEvent.
 */
public final class LoadEventBuilder extends WireBuilder<LoadEvent> {
    public int loadTimeMs;
    public int retries;
    public int flags;
    public int parseMs;
    public int status;
    public int errorCode;
    public String mediaUrl = "";
    public String vastUrl = "";
    public String vastId = "";
    public String errorMessage = "";

    public LoadEventBuilder() {
        super(LoadEvent.DEFAULT_INSTANCE);
    }

    @Override
    public LoadEvent buildPartial() {
        LoadEvent message = new LoadEvent(this);
        onBuilt();
        return message;
    }
}
