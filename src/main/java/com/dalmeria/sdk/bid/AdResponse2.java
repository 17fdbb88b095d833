/*
 * Holds a decoded ad response with four fields: a code, a message string, a timestamp and an
 * optional embedded AdRequest2. It sizes, writes, compares and hashes them in protobuf style.
 * Fields at their defaults (code equal to AD_RESPONSE_CODE_UN's number, empty message, zero
 * timestamp, null extra) are skipped by both getSerializedSize and writeTo, and the two must skip
 * the same ones so the computed length matches the bytes written. Size and hash are cached in
 * inherited fields, so the public fields should not change after either is first computed.
 */
package com.dalmeria.sdk.bid;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class AdResponse2 extends GeneratedMessageV3 {
    /**
     * Shared parser that AdResponseBuilder's stream mergeFrom reads through.
     */
    public static final AdResponseParser parser = new AdResponseParser();
    public int code;

    public long timestamp;
    public AdRequest2 extra;
    /**
     * -1 means not yet computed and 1 means initialized. isInitialized never stores 0.
     */
    public byte memoizedIsInitialized = -1;
    /**
     * volatile, so the value cached by getMessage is visible to other threads.
     */
    public volatile String message;
    public AdResponse2(final AdResponseBuilder builder) {
        super(builder);
    }

    /**
     * Used for defaultInstance and by the parser. It starts with code 0 and an empty message.
     */
    public AdResponse2() {
        code = 0;
        message = "";
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    @Override
    public final int getSerializedSize() {
        // memoizedSize starts at -1 in the protobuf base class, so any other value is a cached
        // result.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        // Field 1 costs one tag byte plus the varint length of code. For example, code 3 adds 1 +
        // 1 = 2 bytes.
        if (code != com.dalmeria.sdk.bid.AdResponseCode.AD_RESPONSE_CODE_UN.getNumber()) {
            // tag size plus varint value size
            size += com.google.protobuf.CodedOutputStream.computeTagSize(1) + com.google.protobuf.CodedOutputStream.computeEnumSizeNoTag(code);
        }

        if (!GeneratedMessageV3.isStringEmpty(message)) {
            size += GeneratedMessageV3.computeStringSize(2, message);
        }

        // A nonzero timestamp adds 1 tag byte plus 1 to 10 varint bytes. Negative values always
        // take the full 10.
        if (timestamp != 0) {
            size += com.google.protobuf.CodedOutputStream.computeTagSize(3) + com.google.protobuf.CodedOutputStream.computeInt64SizeNoTag(timestamp);
        }

        if (extra != null) {
            size += com.google.protobuf.CodedOutputStream.computeMessageSize(4, extra);
        }

        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public final boolean isInitialized() {
        final byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AdResponse2)) {
            // Objects of other types fall back to the base class comparison.
            return super.equals(obj);
        }
        final AdResponse2 other = (AdResponse2) obj;
        if (code != other.code) {
            return false;
        }
        if (!getMessage().equals(other.getMessage())) {
            return false;
        }
        if (timestamp != other.timestamp) {
            return false;
        }
        if (hasExtra() != other.hasExtra()) {
            return false;
        }
        if (hasExtra()) {
            final AdRequest2 ours = extra == null ? AdRequest2.defaultInstance : extra;
            final AdRequest2 theirs = other.extra == null ? AdRequest2.defaultInstance : other.extra;
            if (!ours.equals(theirs)) {
                return false;
            }
        }
        if (!unknownFields.equals(other.unknownFields)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = memoizedHashCode;
        if (hash != 0) {
            return hash;
        }
        final int seed = com.dalmeria.sdk.hashing.ValueHash.mix(
                com.dalmeria.sdk.hashing.SeedHash.of(com.dalmeria.sdk.bid.AdProto.descriptor, 779, 37, 1, 53),
                code, 37, 2, 53);
        int result = ((getMessage().hashCode() + seed) * 37 + 3) * 53;
        final long ts = timestamp;
        result = result + (int) (ts ^ ts >>> 32);
        if (hasExtra()) {
            final int prefix = com.dalmeria.sdk.hashing.TagHash.mix(result, 37, 4, 53);
            result = (extra == null ? AdRequest2.defaultInstance : extra).hashCode() + prefix;
        }
        result = result * 29;
        return memoizedHashCode = unknownFields.hashCode() + result;
    }

    @Override
    public final void writeTo(final com.google.protobuf.CodedOutputStream output) throws IOException {
        if (code != com.dalmeria.sdk.bid.AdResponseCode.AD_RESPONSE_CODE_UN.getNumber()) {
            output.writeEnum(1, code);
        }

        if (!GeneratedMessageV3.isStringEmpty(message)) {
            GeneratedMessageV3.writeString(output, 2, message);
        }

        // The tag for field 3 with wire type 0 is written by hand, followed by the raw varint.
        // This is the same encoding getSerializedSize counts.
        final long ts = timestamp;
        if (ts != 0) {
            // field 3, varint wire type
            output.writeTag(3, 0);
            output.writeInt64NoTag(ts);
        }

        if (extra != null) {
            output.writeMessage(4, extra);
        }

        unknownFields.writeTo(output);
    }


    @Override
    public final AdResponse2 getDefaultInstanceForType() {
        return defaultInstance;
    }

    /**
     * Shared empty instance. toBuilder and the builder's mergeFrom compare against it by identity
     * to skip copying.
     */
    public static final AdResponse2 defaultInstance = new AdResponse2();

    @Override
    public final AdResponseBuilder toBuilder() {
        return this == defaultInstance
            ? new AdResponseBuilder() : new AdResponseBuilder().mergeFrom(this);
    }

    @Override
    public final AdResponseBuilder newBuilderForType() {
        return new AdResponseBuilder();
    }

    @Override
    protected final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new AdResponseBuilder();
    }

    /**
     * Lets the parser attach the unknown fields it kept.
     */
    final void setUnknownFields(UnknownFieldSet unknownFields) {
        this.unknownFields = unknownFields;
    }

    @Override
    protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return com.dalmeria.sdk.bid.AdProto.fieldAccessorTable.ensureFieldAccessorsInitialized(
                AdResponse2.class, AdResponseBuilder.class);
    }

    /**
     * Returns message directly when it holds a String. Otherwise it decodes the ByteString as
     * UTF-8 and stores the result back, so later calls take the fast path.
     */
    public final String getMessage() {
        final Object ref = message;
        if (ref instanceof String) {
            return (String) ref;
        }
        final com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString) ref;
        final String value = bs.toStringUtf8();
        message = value;
        return value;
    }

    public final boolean hasExtra() {
        return extra != null;
    }

}
