/*
 * Holds a video creative's markup string, width and height, written to and read from protobuf wire
 * format as fields 1 to 3, with the same layout as App. Empty markup and zero sizes are not
 * written and read back as those defaults. So getMarkup returns an empty string for a message
 * parsed without field 1.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireMessage;
import com.dalmeria.sdk.proto.WireParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * Video creative of an ad: the VAST markup, and the size to play it at when the VAST gives none.
 */
public final class Device extends WireMessage {
    public static final Device DEFAULT_INSTANCE = new Device();

    public String markup = "";
    public int width;
    public int height;

    public Device() {
    }

    public static Parser<Device> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public Device getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public DeviceBuilder newBuilder() {
        return new DeviceBuilder();
    }

    public String getMarkup() {
        return markup;
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        if (!markup.isEmpty()) output.writeString(1, markup);
        if (width != 0) output.writeInt32(2, width);
        if (height != 0) output.writeInt32(3, height);
    }

    @Override
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        // Tag 10 is field 1 with wire type 2; 16 and 24 are fields 2 and 3 as varints. Invalid
        // UTF-8 in the markup makes readStringRequireUtf8 throw rather than store the string.
        switch (tag) {
            case 10:
                markup = input.readStringRequireUtf8();
                return true;
            case 16:
                width = input.readInt32();
                return true;
            case 24:
                height = input.readInt32();
                return true;
            default:
                return false;
        }
    }
}
