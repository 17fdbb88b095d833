/*
 * Accumulates field values for an AdResponse2 and copies them into a new message in buildPartial.
 * build then returns that message after an isInitialized check. Merging from another AdResponse2
 * overwrites only the fields that are set there, combines two embedded AdRequest2 values through a
 * ConfigBuilder, and keeps unknown fields. Merging from a stream first parses a whole message and
 * then merges it, including a partly parsed one when decoding fails.
 */
package com.dalmeria.sdk.bid;

import com.google.protobuf.GeneratedMessageV3;

public final class AdResponseBuilder extends GeneratedMessageV3.Builder<AdResponseBuilder> {

    public AdResponseBuilder() {
        super();
        // read only so that AdResponse2 is initialized
        AdResponse2 defaults = AdResponse2.defaultInstance;
    }

    @Override
    protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return com.dalmeria.sdk.bid.AdProto.fieldAccessorTable.ensureFieldAccessorsInitialized(
                AdResponse2.class, AdResponseBuilder.class);
    }

    @Override
    public final boolean isInitialized() {
        return true;
    }

    @Override
    public final AdResponse2 getDefaultInstanceForType() {
        return AdResponse2.defaultInstance;
    }

    @Override
    public final AdResponse2 build() {
        final AdResponse2 result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    @Override
    public final AdResponse2 buildPartial() {
        // Copies the builder's current values. The embedded extra is shared by reference, not
        // rebuilt.
        final AdResponse2 result = new AdResponse2(this);
        result.code = code;
        result.message = message;
        result.timestamp = timestamp;
        result.extra = extra;
        onBuilt();
        return result;
    }

    @Override
    public final AdResponseBuilder mergeFrom(final com.google.protobuf.Message other) {
        if (other instanceof AdResponse2) {
            return mergeFrom((AdResponse2) other);
        } else {
            super.mergeFrom(other);
            return this;
        }
    }

    public int code = 0;
    public String message = "";
    public long timestamp ;
    public AdRequest2 extra;

    /**
     * A non-default field in other wins, while zero code, an empty message and a zero timestamp
     * leave this builder's values unchanged. For example, merging {code 2, message ""} into {code
     * 1, message "ok"} gives {code 2, message "ok"}.
     */
    public final AdResponseBuilder mergeFrom(final AdResponse2 other) {
        if (other == AdResponse2.defaultInstance) {
            return this;
        }
        if (other.code != 0) {
            code = other.code;
            onChanged();
        }
        if (!other.getMessage().isEmpty()) {
            message = other.message;
            onChanged();
        }
        if (other.timestamp != 0) {
            timestamp = other.timestamp;
            onChanged();
        }

        if (other.hasExtra()) {
            AdRequest2 that = other.extra == null ? AdRequest2.defaultInstance : other.extra;
            // When both sides have extra, the two requests are merged field by field with other's
            // values applied last. Otherwise other's request is taken as is.
            if (extra != null) {
                extra = new ConfigBuilder().mergeFrom(extra)
                        .mergeFrom(that)
                        .buildPartial();
            } else {
                extra = that;
            }

            onChanged();
        }

        mergeUnknownFields(other.getUnknownFields());
        onChanged();
        return this;
    }

    @Override
    public final AdResponseBuilder mergeFrom(
            final com.google.protobuf.CodedInputStream input,
            final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        // On a decode error, the partial message is still merged in the finally block before the
        // unwrapped IOException propagates.
        AdResponse2 parsedMessage = null;
        try {
            parsedMessage = AdResponse2.parser.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            parsedMessage = (AdResponse2) e.getUnfinishedMessage();
            throw e.unwrapIOException();
        } finally {
            if (parsedMessage != null) {
                this.mergeFrom(parsedMessage);
            }
        }
        return this;
    }
}
