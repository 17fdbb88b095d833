/*
 * Builds the VAST_LOAD report body as a write-only protobuf message with ten fields numbered 1 to
 * 10: six ints, then four strings. LoadEventBuilder gathers the values, and its buildPartial
 * copies them in through the builder constructor. There is no parser or readField here, so the
 * class only serializes.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireMessage;
import com.google.protobuf.CodedOutputStream;
import java.io.IOException;

/**
 * VAST_LOAD report: how parsing the VAST went.
 */
public final class LoadEvent extends WireMessage {
    public static final LoadEvent DEFAULT_INSTANCE = new LoadEvent();

    public int loadTimeMs;
    public int retries;
    public int flags;
    public int parseMs;
    public int status;
    public int errorCode;
    /**
     * The string fields default to "" and must stay non-null, since writeFields calls isEmpty on
     * each of them.
     */
    public String mediaUrl = "";
    public String vastUrl = "";
    public String vastId = "";
    public String errorMessage = "";

    public LoadEvent() {
    }

    public LoadEvent(LoadEventBuilder builder) {
        super(builder);
        loadTimeMs = builder.loadTimeMs;
        retries = builder.retries;
        flags = builder.flags;
        parseMs = builder.parseMs;
        status = builder.status;
        errorCode = builder.errorCode;
        mediaUrl = builder.mediaUrl;
        vastUrl = builder.vastUrl;
        vastId = builder.vastId;
        errorMessage = builder.errorMessage;
    }

    @Override
    public LoadEvent getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public LoadEventBuilder newBuilder() {
        return new LoadEventBuilder();
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        // Zero ints and empty strings are left out, so a load with errorCode 0 and an empty
        // errorMessage writes neither field.
        if (loadTimeMs != 0) output.writeInt32(1, loadTimeMs);
        if (retries != 0) output.writeInt32(2, retries);
        if (flags != 0) output.writeInt32(3, flags);
        if (parseMs != 0) output.writeInt32(4, parseMs);
        if (status != 0) output.writeInt32(5, status);
        if (errorCode != 0) output.writeInt32(6, errorCode);
        if (!mediaUrl.isEmpty()) output.writeString(7, mediaUrl);
        if (!vastUrl.isEmpty()) output.writeString(8, vastUrl);
        if (!vastId.isEmpty()) output.writeString(9, vastId);
        if (!errorMessage.isEmpty()) output.writeString(10, errorMessage);
    }
}
