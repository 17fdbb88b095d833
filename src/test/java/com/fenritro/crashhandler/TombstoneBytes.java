/*
 * Builds protobuf wire-format bytes field by field into one growing buffer, so tests can assemble
 * tombstone messages for the formatter. Each builder method writes a tag and its payload and
 * returns this for chaining. A nested message is built in a separate instance and copied in as a
 * length-delimited field. segv() puts these together into the fixed crash that the formatter test
 * expects.
 */
package com.fenritro.crashhandler;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Writes protobuf wire fields, to build debuggerd tombstones for the tests. */
public final class TombstoneBytes {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public TombstoneBytes varint(int field, long value) {
        // The tag is the field number shifted left by 3, with wire type 0 in the low bits; field 1
        // gives tag byte 0x08.
        writeVarint((long) field << 3);
        writeVarint(value);
        return this;
    }

    public TombstoneBytes string(int field, String value) {
        return bytes(field, value.getBytes(StandardCharsets.UTF_8));
    }

    public TombstoneBytes message(int field, TombstoneBytes message) {
        return bytes(field, message.toByteArray());
    }

    public TombstoneBytes bytes(int field, byte[] value) {
        // Wire type 2, length-delimited: the tag, then the byte count as a varint, then the bytes;
        // for field 4 the tag is 34, 0x22.
        writeVarint(((long) field << 3) | 2);
        writeVarint(value.length);
        out.write(value, 0, value.length);
        return this;
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private void writeVarint(long value) {
        // Writes 7 bits at a time, low bits first, with the top bit set on every byte but the
        // last, so 300 becomes 0xAC then 0x02. The unsigned shift lets a negative value end after
        // ten bytes.
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    /** An arm64 SIGSEGV in tid 4321 of pid 4321, with two frames. */
    public static byte[] segv() {
        TombstoneBytes thread = new TombstoneBytes()
                .varint(1, 4321)
                .string(2, "UnityMain")
                .message(4, new TombstoneBytes().varint(1, 0x1a2b).string(4, "crash_here")
                        .varint(5, 16).string(6, "/data/app/lib/arm64/libgame.so").string(8, "abc123"))
                .message(4, new TombstoneBytes().varint(1, 0x3c4d).string(6, "/system/lib64/libc.so")
                        .varint(7, 0x1000));
        return new TombstoneBytes()
                .varint(1, 1)
                .string(2, "google/pixel/pixel:14/AP1A/1:user/release-keys")
                .string(3, "0")
                .string(4, "2024-01-02 03:04:05.678901234+0000")
                .varint(5, 4321)
                .varint(6, 4321)
                .varint(7, 10123)
                .string(9, "com.fenritro.games.android.wordpizza")
                .message(10, new TombstoneBytes().varint(1, 11).string(2, "SIGSEGV").varint(3, 1)
                        .string(4, "SEGV_MAPERR").varint(8, 1).varint(9, 0x10))
                .string(14, "fatal")
                .message(15, new TombstoneBytes().string(1, "null pointer dereference"))
                .message(16, new TombstoneBytes().varint(1, 4321).message(2, thread))
                .toByteArray();
    }
}
