/*
 * Describes the ad that a report or event is about, as a protobuf message with 21 fields: nine
 * UTF-8 strings (fields 1 to 9), ten int32 values (10 to 19), the int64 startTime (20) and an
 * embedded MediationResult (21). Its builder type is AdRequest: newBuilder returns one, and the
 * AdRequest constructor copies all 21 values across. writeFields emits the set fields in
 * field-number order, and readField decodes one tag per call. EventRequest carries an instance as
 * its payload.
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
 * What every report and event says about the ad it is about.
 */
public final class ReportEnvelope extends WireMessage {
    /**
     * Shared default handed to parser() and getDefaultInstanceForType; its fields are public, so
     * assigning them would alter that shared default.
     */
    public static final ReportEnvelope DEFAULT_INSTANCE = new ReportEnvelope();

    /**
     * Every string starts as "" so writeFields can call isEmpty without a null check; assigning
     * null would make serialization throw a NullPointerException.
     */
    public String adUnitId = "";
    public String placementId = "";
    public String bundleId = "";
    public String requestId = "";
    public String impressionId = "";
    public String appVersion = "";
    public String userId = "";
    public String publisherId = "";
    public String nonce = "";
    public int format;
    public int timeout;
    public int adType;
    public int impType;
    public int pubId;
    public int priority;
    public int width;
    public int height;
    public int result;
    public int errorCode;
    public long startTime;
    /**
     * Stays null until it is set or read; while it is null, no field 21 is written.
     */
    public MediationResult mediation;

    public ReportEnvelope() {
    }

    public ReportEnvelope(AdRequest builder) {
        // mediation is copied as a reference, so the envelope and the builder share one
        // MediationResult object.
        super(builder);
        adUnitId = builder.adUnitId;
        placementId = builder.placementId;
        bundleId = builder.bundleId;
        requestId = builder.requestId;
        impressionId = builder.impressionId;
        appVersion = builder.appVersion;
        userId = builder.userId;
        publisherId = builder.publisherId;
        nonce = builder.nonce;
        format = builder.format;
        timeout = builder.timeout;
        adType = builder.adType;
        impType = builder.impType;
        pubId = builder.pubId;
        priority = builder.priority;
        width = builder.width;
        height = builder.height;
        result = builder.result;
        errorCode = builder.errorCode;
        startTime = builder.startTime;
        mediation = builder.mediation;
    }

    public static Parser<ReportEnvelope> parser() {
        return new WireParser<>(DEFAULT_INSTANCE);
    }

    @Override
    public ReportEnvelope getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public AdRequest newBuilder() {
        return new AdRequest();
    }

    @Override
    protected void writeFields(CodedOutputStream output) throws IOException {
        // Fields are written only when they differ from the default (empty string, 0 or null). For
        // example, an envelope with only requestId set serializes as tag 34, a length and the
        // string's bytes.
        if (!adUnitId.isEmpty()) output.writeString(1, adUnitId);
        if (!placementId.isEmpty()) output.writeString(2, placementId);
        if (!bundleId.isEmpty()) output.writeString(3, bundleId);
        if (!requestId.isEmpty()) output.writeString(4, requestId);
        if (!impressionId.isEmpty()) output.writeString(5, impressionId);
        if (!appVersion.isEmpty()) output.writeString(6, appVersion);
        if (!userId.isEmpty()) output.writeString(7, userId);
        if (!publisherId.isEmpty()) output.writeString(8, publisherId);
        if (!nonce.isEmpty()) output.writeString(9, nonce);
        if (format != 0) output.writeInt32(10, format);
        if (timeout != 0) output.writeInt32(11, timeout);
        if (adType != 0) output.writeInt32(12, adType);
        if (impType != 0) output.writeInt32(13, impType);
        if (pubId != 0) output.writeInt32(14, pubId);
        if (priority != 0) output.writeInt32(15, priority);
        // From field 16 onward the tag takes two bytes: 16<<3 is 128, which no longer fits in a
        // single 7-bit varint byte.
        if (width != 0) output.writeInt32(16, width);
        if (height != 0) output.writeInt32(17, height);
        if (result != 0) output.writeInt32(18, result);
        if (errorCode != 0) output.writeInt32(19, errorCode);
        if (startTime != 0) output.writeInt64(20, startTime);
        if (mediation != null) output.writeMessage(21, mediation);
    }

    @Override
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        switch (tag) {
            // String tags are field<<3|2, running from 10 to 74 for fields 1 to 9.
            // readStringRequireUtf8 fails the parse on invalid UTF-8.
            case 10:
                adUnitId = input.readStringRequireUtf8();
                return true;
            case 18:
                placementId = input.readStringRequireUtf8();
                return true;
            case 26:
                bundleId = input.readStringRequireUtf8();
                return true;
            case 34:
                requestId = input.readStringRequireUtf8();
                return true;
            case 42:
                impressionId = input.readStringRequireUtf8();
                return true;
            case 50:
                appVersion = input.readStringRequireUtf8();
                return true;
            case 58:
                userId = input.readStringRequireUtf8();
                return true;
            case 66:
                publisherId = input.readStringRequireUtf8();
                return true;
            case 74:
                nonce = input.readStringRequireUtf8();
                return true;
            // Varint tags are field<<3, from 80 for format (field 10) up to 152 for errorCode
            // (field 19).
            case 80:
                format = input.readInt32();
                return true;
            case 88:
                timeout = input.readInt32();
                return true;
            case 96:
                adType = input.readInt32();
                return true;
            case 104:
                impType = input.readInt32();
                return true;
            case 112:
                pubId = input.readInt32();
                return true;
            case 120:
                priority = input.readInt32();
                return true;
            case 128:
                width = input.readInt32();
                return true;
            case 136:
                height = input.readInt32();
                return true;
            case 144:
                result = input.readInt32();
                return true;
            case 152:
                errorCode = input.readInt32();
                return true;
            // 160 is field 20 (20<<3), read as int64 to match writeInt64, so times beyond the
            // int32 range survive a round trip.
            case 160:
                startTime = input.readInt64();
                return true;
            // 170 is field 21 length-delimited (21<<3|2). mediation is null until the first
            // occurrence and is replaced with what merged returns for it and the newly parsed
            // MediationResult.
            case 170:
                mediation = merged(mediation, input.readMessage(MediationResult.parser(), ExtensionRegistryLite.getEmptyRegistry()));
                return true;
            // Any other tag returns false, which tells the caller this method did not consume it.
            default:
                return false;
        }
    }
}
