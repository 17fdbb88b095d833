package com.dalmeria.sdk.bid;

import com.dalmeria.sdk.f0.UnknownFieldSet;

/**
 * Mutable builder for AdResponse2. buildPartial copies the fields without checking them. i and c
 * also run isInitialized, which here is always true.
 */
public final class AdResponseBuilder extends com.dalmeria.sdk.f0.z1 {

    public AdResponseBuilder() {
        super(null);
        // read only so that AdResponse2 is initialized
        AdResponse2 defaults = AdResponse2.defaultInstance;
    }

    @Override
    public final com.dalmeria.sdk.f0.X0 getDescriptorForType() {
        return com.dalmeria.sdk.bid.AdProto.descriptor;
    }

    @Override
    public final com.dalmeria.sdk.f0.O1 internalGetFieldAccessorTable() {
        return com.dalmeria.sdk.bid.AdProto.fieldAccessorTable.ensureFieldAccessorsInitialized(
                AdResponse2.class, AdResponseBuilder.class);
    }

    @Override
    public final boolean isInitialized() {
        return true;
    }

    @Override
    public final com.dalmeria.sdk.f0.c getDefaultInstanceForType() {
        return AdResponse2.defaultInstance;
    }

    @Override
    public final com.dalmeria.sdk.f0.a_2 a(final com.dalmeria.sdk.f0.j1 field,
            final Object value) {
        com.dalmeria.sdk.f0.O1.a(com.dalmeria.sdk.bid.AdProto.fieldAccessorTable.ensureFieldAccessorsInitialized(
                AdResponse2.class, AdResponseBuilder.class), field).a(this, value);
        return this;
    }

    @Override
    public final com.dalmeria.sdk.f0.a_2 b(final com.dalmeria.sdk.f0.j1 field,
            final Object value) {
        com.dalmeria.sdk.f0.O1.a(com.dalmeria.sdk.bid.AdProto.fieldAccessorTable.ensureFieldAccessorsInitialized(
                AdResponse2.class, AdResponseBuilder.class), field).b(this, value);
        return this;
    }

    @Override
    public final com.dalmeria.sdk.f0.c i() {
        // isInitialized always returns true, so this throw is never reached in practice.
        final AdResponse2 result = (AdResponse2) buildPartial();
        if (!result.isInitialized()) {
            throw com.dalmeria.sdk.f0.a_2.newUninitializedMessageException(result);
        }
        return result;
    }

    @Override
    public final com.dalmeria.sdk.f0.c2 c() {
        final AdResponse2 result = (AdResponse2) buildPartial();
        if (!result.isInitialized()) {
            throw com.dalmeria.sdk.f0.a_2.newUninitializedMessageException(result);
        }
        return result;
    }

    @Override
    public final Object clone() {
        // k is expected to return an AdResponseBuilder. Anything else fails the cast.
        return (AdResponseBuilder) k();
    }

    @Override
    public final com.dalmeria.sdk.f0.c buildPartial() {
        final AdResponse2 result = new AdResponse2(this);
        result.code = code;
        result.message = message;
        result.timestamp = timestamp;
        // The extra reference is shared with the built message, not copied.
        result.extra = extra;
        onBuilt();
        return result;
    }

    @Override
    public final com.dalmeria.sdk.f0.a_2 a(final com.dalmeria.sdk.f0.c other) {
        // Any other message type goes to the generic, reflection-based merge in the superclass.
        if (other instanceof AdResponse2) {
            return mergeFrom((AdResponse2) other);
        } else {
            super.a(other);
            return this;
        }
    }

    @Override
    public final com.dalmeria.sdk.f0.a_2 b(final com.dalmeria.sdk.f0.c other) {
        if (other instanceof AdResponse2) {
            return mergeFrom((AdResponse2) other);
        } else {
            super.a(other);
            return this;
        }
    }

    @Override
    public final com.dalmeria.sdk.f0.a_2 a(final UnknownFieldSet unknownFields) {
        return (AdResponseBuilder) c(unknownFields);
    }

    public int code = 0;
    public String message = "";
    public long timestamp ;
    public AdRequest2 extra;

    /**
     * Proto3 merge rules: only non-default scalars overwrite, so a 0 code or an empty message in
     * other cannot clear a value already set here.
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
            // Copies the raw field, which may be a String or a ByteString, instead of the decoded
            // string.
            message = other.message;
            onChanged();
        }
        if (other.timestamp != 0) {
            timestamp = other.timestamp;
            onChanged();
        }

        if (other.hasExtra()) {
            AdRequest2 that = other.extra == null ? AdRequest2.defaultInstance : other.extra;
            // When both sides have extra, they are merged field by field, with other's values
            // taking precedence.
            if (extra != null) {
                extra = new AdRequest2Builder().mergeFrom(extra)
                        .mergeFrom(that)
                        .buildPartial();
            } else {
                extra = that;
            }

            onChanged();
        }

        // Unknown fields from other are merged into the ones already held, not substituted for
        // them.
        c(other.unknownFields);
        onChanged();
        return this;
    }

    @Override
    public final AdResponseBuilder mergeFrom(
            final com.dalmeria.sdk.f0.CodedInputStream input,
            final com.dalmeria.sdk.f0.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        AdResponse2 parsedMessage = null;
        try {
            // Even when parsing fails, the partial message is merged in the finally block before
            // the IOException reaches the caller.
            parsedMessage = (AdResponse2) AdResponse2.parser.parsePartialFrom(input, extensionRegistry);
        } catch (com.dalmeria.sdk.f0.InvalidProtocolBufferException e) {
            parsedMessage = (AdResponse2) e.unfinishedMessage;
            throw e.unwrapIOException();
        } finally {
            if (parsedMessage != null) {
                this.mergeFrom(parsedMessage);
            }
        }
        return this;
    }

    @Override
    public final com.dalmeria.sdk.f0.a_2 b(final UnknownFieldSet unknownFields) {
        // Replaces the unknown fields outright, unlike mergeFrom, which merges them.
        this.unknownFields = unknownFields;
        onChanged();
        return this;
    }

    @Override
    public final com.dalmeria.sdk.f0.z1 d(final UnknownFieldSet unknownFields) {
        this.unknownFields = unknownFields;
        onChanged();
        return this;
    }
}
