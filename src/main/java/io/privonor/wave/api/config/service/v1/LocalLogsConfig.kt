/*
 * A Wire message whose whole state is one ByteString. ADAPTER writes those bytes as they are,
 * decode gathers every tag back into them, and CREATOR parcels through the same adapter. equals,
 * hashCode and copy all work on that one value. Nothing is parsed, so what the bytes mean is left
 * to whoever reads them.
 */
package io.privonor.wave.api.config.service.v1

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

/**
 * Proto2 message with no known fields; every tag is kept in unknownFields, so it survives a decode
 * and encode round trip.
 */
class LocalLogsConfig(
    unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<LocalLogsConfig, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * This always throws. At HIDDEN level Kotlin code cannot call it, so new values come from the
     * constructor or from copy.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is LocalLogsConfig) return false
        // Compares byte content, so two messages decoded from the same input are equal even as
        // separate instances.
        if (unknownFields != other.unknownFields) return false
        return true
    }

    override fun hashCode(): Int = unknownFields.hashCode()

    /**
     * Prints no bytes, so unequal messages print the same text.
     */
    override fun toString(): String = "LocalLogsConfig{}"

    fun copy(
        unknownFields: ByteString = this.unknownFields
    ): LocalLogsConfig = LocalLogsConfig(unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<LocalLogsConfig> = object :
            ProtoAdapter<LocalLogsConfig>(
                FieldEncoding.LENGTH_DELIMITED,
                LocalLogsConfig::class,
                "type.googleapis.com/config.service.v1.LocalLogsConfig",
                Syntax.PROTO_2,
                null,
                "config/service/v1/service.proto"
            ) {
            // The bytes are already encoded tags, so their count is the encoded size: a message
            // holding 5 unknown bytes reports 5 and writes those same 5.
            override fun encodedSize(value: LocalLogsConfig): Int = value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: LocalLogsConfig) {
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: LocalLogsConfig) {
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): LocalLogsConfig {
                val unknownFields = reader.forEachTag(reader::readUnknownField)
                return LocalLogsConfig(
                    unknownFields = unknownFields
                )
            }

            // Drops every byte, so a redacted message encodes to nothing and equals a newly built
            // empty one.
            override fun redact(value: LocalLogsConfig): LocalLogsConfig = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<LocalLogsConfig> = AndroidMessage.newCreator(ADAPTER)

        private const val serialVersionUID: Long = 0L
    }
}
