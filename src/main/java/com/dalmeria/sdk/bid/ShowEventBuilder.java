/*
 * Collects a show event's render flag, event and error codes, error message and media info.
 * buildPartial hands this builder to the ShowEvent constructor and then calls onBuilt.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.ShowEvent;
import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of ShowEvent.
 */
public final class ShowEventBuilder extends WireBuilder<ShowEvent> {
    public int isRendered;
    public int eventCode;
    public int errorCode;
    public String errorMessage = "";
    public String mediaInfo = "";

    public ShowEventBuilder() {
        super(ShowEvent.DEFAULT_INSTANCE);
    }

    @Override
    public ShowEvent buildPartial() {
        ShowEvent message = new ShowEvent(this);
        onBuilt();
        return message;
    }
}
