/*
 * Carries the SHOW_EVENT report: whether the ad rendered, event and error codes, an error message
 * and media info. The values are copied from a ShowEventBuilder and written as proto3 fields 1 to
 * 5, each skipped at its default.
 */
package com.dalmeria.sdk.proto;

import com.dalmeria.sdk.bid.ShowEventBuilder;
import com.google.protobuf.CodedOutputStream;
import java.io.IOException;

/**
 * SHOW_EVENT report: whether showing the ad went well.
 */
public final class ShowEvent extends WireMessage {
    public static final ShowEvent DEFAULT_INSTANCE = new ShowEvent();

    public int isRendered;
    public int eventCode;
    public int errorCode;
    public String errorMessage = "";
    public String mediaInfo = "";

    public ShowEvent() {
    }

    public ShowEvent(ShowEventBuilder builder) {
        super(builder);
        isRendered = builder.isRendered;
        eventCode = builder.eventCode;
        errorCode = builder.errorCode;
        errorMessage = builder.errorMessage;
        mediaInfo = builder.mediaInfo;
    }

    @Override
    public ShowEvent getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public ShowEventBuilder newBuilder() {
        // A new builder starts empty rather than from this report's values.
        return new ShowEventBuilder();
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        // isRendered is an int, so 0 and unset look the same on the wire, and a reader gets 0
        // either way.
        if (isRendered != 0) output.writeInt32(1, isRendered);
        if (eventCode != 0) output.writeInt32(2, eventCode);
        if (errorCode != 0) output.writeInt32(3, errorCode);
        if (!errorMessage.isEmpty()) output.writeString(4, errorMessage);
        if (!mediaInfo.isEmpty()) output.writeString(5, mediaInfo);
    }
}
