/*
 * Names the mediation layer and its versions as three UTF-8 protobuf strings, fields 1 to 3.
 * MediationInfoBuilder builds it and parser() decodes it. ReportEnvelope embeds it as field 21,
 * where each occurrence read goes through merged.
 */
package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.proto.WireMessage;
import com.dalmeria.sdk.proto.WireParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Parser;
import java.io.IOException;

/**
 * The mediation layer that asked for the ad.
 */
public final class MediationResult extends WireMessage {
    public static final MediationResult DEFAULT_INSTANCE = new MediationResult();

    /**
     * Empty-string defaults keep writeFields from calling isEmpty on null; an empty name is not
     * written and reads back as empty.
     */
    public String mediationName = "";
    public String mediationVersion = "";
    public String adapterVersion = "";

    public MediationResult() {
    }

    /**
     * Copies the builder's three strings; because strings are immutable, later edits to the
     * builder leave this message unchanged.
     */
    public MediationResult(MediationInfoBuilder builder) {
        super(builder);
        mediationName = builder.mediationName;
        mediationVersion = builder.mediationVersion;
        adapterVersion = builder.adapterVersion;
    }

    public static Parser<MediationResult> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public MediationResult getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public MediationInfoBuilder newBuilder() {
        return new MediationInfoBuilder();
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        if (!mediationName.isEmpty()) output.writeString(1, mediationName);
        if (!mediationVersion.isEmpty()) output.writeString(2, mediationVersion);
        if (!adapterVersion.isEmpty()) output.writeString(3, adapterVersion);
    }

    @Override
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        switch (tag) {
            // String tags are field<<3|2, so 10, 18 and 26 for fields 1, 2 and 3.
            // readStringRequireUtf8 fails the parse on invalid UTF-8.
            case 10:
                mediationName = input.readStringRequireUtf8();
                return true;
            case 18:
                mediationVersion = input.readStringRequireUtf8();
                return true;
            case 26:
                adapterVersion = input.readStringRequireUtf8();
                return true;
            default:
                return false;
        }
    }
}
