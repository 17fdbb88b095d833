/*
 * A click report with nine int fields (timings, slot and index numbers, tracker counts, progress)
 * and two strings (touch position and ad size), written in protobuf wire format. Its values come
 * from an EventBuilder through the copying constructor. writeFields emits only nonzero numbers and
 * nonempty strings.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireMessage;
import com.google.protobuf.CodedOutputStream;
import java.io.IOException;

/**
 * CLICK report.
 */
public final class EventMessage extends WireMessage {
    public static final EventMessage DEFAULT_INSTANCE = new EventMessage();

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

    public EventMessage() {
    }

    /**
     * Copies all eleven builder fields after passing the builder to the superclass. A new field
     * must be added to the builder, to this copy and to writeFields before it reaches the output.
     */
    public EventMessage(EventBuilder builder) {
        super(builder);
        duration = builder.duration;
        slotId = builder.slotId;
        index = builder.index;
        clickIndex = builder.clickIndex;
        timeToImpression = builder.timeToImpression;
        timeToClick = builder.timeToClick;
        trackerCount = builder.trackerCount;
        slotTrackerCount = builder.slotTrackerCount;
        progress = builder.progress;
        touchPosition = builder.touchPosition;
        adSize = builder.adSize;
    }

    @Override
    public EventMessage getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public EventBuilder newBuilder() {
        return new EventBuilder();
    }

    /**
     * Field numbers follow declaration order, from 1 for duration to 11 for adSize, and the
     * strings go out as length-delimited fields. A zero number or empty string is skipped; for
     * example, a clickIndex of 0 writes nothing.
     */
    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        if (duration != 0) output.writeInt32(1, duration);
        if (slotId != 0) output.writeInt32(2, slotId);
        if (index != 0) output.writeInt32(3, index);
        if (clickIndex != 0) output.writeInt32(4, clickIndex);
        if (timeToImpression != 0) output.writeInt32(5, timeToImpression);
        if (timeToClick != 0) output.writeInt32(6, timeToClick);
        if (trackerCount != 0) output.writeInt32(7, trackerCount);
        if (slotTrackerCount != 0) output.writeInt32(8, slotTrackerCount);
        if (progress != 0) output.writeInt32(9, progress);
        if (!touchPosition.isEmpty()) output.writeString(10, touchPosition);
        if (!adSize.isEmpty()) output.writeString(11, adSize);
    }
}
