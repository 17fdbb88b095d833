package com.dalmeria.sdk.proto;

import com.dalmeria.sdk.bid.AdProto;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the SDK's own proto3 messages, on protobuf-java's GeneratedMessageV3 like AdRequest2.
 * Fields are public; a subclass writes them in writeFields and, when it is read from the wire,
 * reads them back in readField. The size, equality and hash follow from the bytes written.
 */
public abstract class WireMessage extends GeneratedMessageV3 {

    protected WireMessage() {
    }

    protected WireMessage(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Writes the known fields that differ from their defaults, in field number order.
     */
    protected abstract void writeFields(CodedOutputStream output) throws IOException;

    /**
     * Reads one field; false when the tag is none of this message's fields.
     */
    protected boolean readField(int tag, CodedInputStream input) throws IOException {
        return false;
    }

    /**
     * The list with value added: a list of this message is grown in place, any other is copied.
     */
    protected static <T> List<T> appended(List<T> list, T value) {
        List<T> result = list instanceof ArrayList ? list : new ArrayList<>(list);
        result.add(value);
        return result;
    }

    /**
     * A sub-message read again merges into the one read before, as proto3 asks.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends WireMessage> T merged(T earlier, T next) throws IOException {
        if (earlier == null) {
            return next;
        }
        return (T) earlier.getParserForType().parsePartialFrom(earlier.toByteString().concat(next.toByteString()));
    }

    /**
     * A builder for this type; the messages without their own builder get one that merges and
     * parses the encoded form.
     */
    public WireBuilder<?> newBuilder() {
        return new WireBuilder<>(this);
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        writeFields(output);
        unknownFields.writeTo(output);
    }

    @Override
    public final int getSerializedSize() {
        int size = memoizedSize;
        if (size == -1) {
            final int[] count = new int[1];
            OutputStream counter = new OutputStream() {
                @Override
                public void write(int b) {
                    count[0]++;
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    count[0] += len;
                }
            };
            try {
                CodedOutputStream output = CodedOutputStream.newInstance(counter);
                writeTo(output);
                output.flush();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            size = memoizedSize = count[0];
        }
        return size;
    }

    /**
     * Parses the message's fields from input, keeping the fields it does not know.
     */
    final void mergeFrom(CodedInputStream input) throws IOException {
        UnknownFieldSet.Builder unknown = UnknownFieldSet.newBuilder().mergeFrom(unknownFields);
        try {
            while (true) {
                int tag = input.readTag();
                if (tag == 0 || !readField(tag, input) && !unknown.mergeFieldFrom(tag, input)) {
                    break;
                }
            }
        } finally {
            unknownFields = unknown.build();
        }
    }

    @Override
    public final boolean isInitialized() {
        return true;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    @Override
    public abstract WireMessage getDefaultInstanceForType();

    @Override
    public Parser<? extends WireMessage> getParserForType() {
        return new WireParser<>(this);
    }

    @Override
    public final Message.Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    protected final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return newBuilder();
    }

    /**
     * The report builders start from their own fields alone, so only the default instance and the
     * messages that are parsed (whose builders merge the encoded form) give a full copy here.
     */
    @Override
    public final Message.Builder toBuilder() {
        return newBuilder().mergeFrom(this);
    }

    @Override
    protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return AdProto.tableFor(getClass());
    }

    @Override
    public final boolean equals(Object obj) {
        return obj == this || obj != null && obj.getClass() == getClass()
                && Arrays.equals(toByteArray(), ((WireMessage) obj).toByteArray());
    }

    @Override
    public final int hashCode() {
        int hash = memoizedHashCode;
        if (hash == 0) {
            hash = memoizedHashCode = getClass().getName().hashCode() * 31 + Arrays.hashCode(toByteArray());
        }
        return hash;
    }
}
