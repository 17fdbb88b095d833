/*
 * Holds one ad event for the event server as a protobuf message: eventType (field 1), the
 * ReportEnvelope describing the ad (field 2) and a timestamp (field 3). EventRequestBuilder fills
 * its own public fields, and buildPartial copies them in through the builder constructor.
 * writeFields serializes the message, and readField decodes one tag per call.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireMessage;
import com.dalmeria.sdk.proto.WireParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * An ad event (request, response, impression, click) sent to the event server.
 */
public final class EventRequest extends WireMessage {
    public static final EventRequest DEFAULT_INSTANCE = new EventRequest();

    public int eventType;
    public ReportEnvelope payload;
    public long timestamp;

    public EventRequest() {
    }

    public EventRequest(EventRequestBuilder builder) {
        super(builder);
        eventType = builder.eventType;
        payload = builder.payload;
        timestamp = builder.timestamp;
    }

    public static Parser<EventRequest> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public EventRequest getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public EventRequestBuilder newBuilder() {
        return new EventRequestBuilder();
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        // Zero, null and 0L are skipped, as protobuf does for defaults, so an eventType of 0 reads
        // back the same as a missing field.
        if (eventType != 0) output.writeInt32(1, eventType);
        if (payload != null) output.writeMessage(2, payload);
        if (timestamp != 0) output.writeInt64(3, timestamp);
    }

    @Override
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        switch (tag) {
            // A tag is the field number << 3 | the wire type: 8 is field 1 as a varint, 18 is
            // field 2 length-delimited (2<<3|2), and 24 is field 3 as a varint.
            case 8:
                eventType = input.readInt32();
                return true;
            case 18:
                // payload is null before the first field 2 is read, and is replaced with what
                // merged returns for it and the newly parsed envelope.
                payload = merged(payload, input.readMessage(ReportEnvelope.parser(), ExtensionRegistryLite.getEmptyRegistry()));
                return true;
            case 24:
                timestamp = input.readInt64();
                return true;
            default:
                return false;
        }
    }
}
