package com.dalmeria.sdk.bid;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Descriptors of the SDK's messages. Each message type is described by name; its fields are read
 * and written by the message class itself, so the descriptors list none, and reflection over a
 * message sees only its unknown fields.
 */
public final class AdProto {
    private static final ConcurrentHashMap<String, GeneratedMessageV3.FieldAccessorTable> TABLES = new ConcurrentHashMap<>();

    public static final Descriptors.Descriptor adRequestDescriptor = descriptorFor(AdRequest2.class);
    public static final GeneratedMessageV3.FieldAccessorTable adRequestFieldAccessorTable = tableFor(AdRequest2.class);
    public static final Descriptors.Descriptor descriptor = descriptorFor(AdResponse2.class);
    public static final GeneratedMessageV3.FieldAccessorTable fieldAccessorTable = tableFor(AdResponse2.class);

    private AdProto() {
    }

    public static GeneratedMessageV3.FieldAccessorTable tableFor(Class<?> messageClass) {
        return TABLES.computeIfAbsent(messageClass.getName(),
                name -> new GeneratedMessageV3.FieldAccessorTable(descriptorFor(messageClass), new String[0]));
    }

    /**
     * The descriptor of a message type with no fields listed, in a file of its own.
     */
    public static Descriptors.Descriptor descriptorFor(Class<?> messageClass) {
        DescriptorProtos.FileDescriptorProto file = DescriptorProtos.FileDescriptorProto.newBuilder()
                .setName(messageClass.getName().replace('.', '/') + ".proto")
                .setPackage(messageClass.getPackage().getName())
                .setSyntax("proto3")
                .addMessageType(DescriptorProtos.DescriptorProto.newBuilder().setName(messageClass.getSimpleName()))
                .build();
        try {
            return Descriptors.FileDescriptor.buildFrom(file, new Descriptors.FileDescriptor[0]).getMessageTypes().get(0);
        } catch (Descriptors.DescriptorValidationException e) {
            throw new IllegalStateException(e);
        }
    }
}
