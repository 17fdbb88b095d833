/*
 * Collects the values of an EventMessage: nine ints and two strings. Strings start empty and
 * numbers at 0. buildPartial passes the builder to the EventMessage constructor, which copies
 * every field, then calls onBuilt.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireBuilder;

/**
 * Builder of EventMessage.
 */
public final class EventBuilder extends WireBuilder<EventMessage> {
    public int duration;
    public int slotId;
    public int index;
    public int clickIndex;
    public int timeToImpression;
    public int timeToClick;
    public int trackerCount;
    public int slotTrackerCount;
    public int progress;
    public String touchPosition = "";
    public String adSize = "";

    public EventBuilder() {
        super(EventMessage.DEFAULT_INSTANCE);
    }

    @Override
    public EventMessage buildPartial() {
        EventMessage message = new EventMessage(this);
        onBuilt();
        return message;
    }
}
