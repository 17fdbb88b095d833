/*
 * Wraps an optional retry-count setting in an immutable protobuf message that can also be passed
 * through Android parcels. The companion ADAPTER sizes, encodes, decodes and redacts the message
 * and hands the one nested field to RequestRetryCount's adapter. Unrecognised tags are kept as raw
 * bytes in unknownFields and written back on encode. CREATOR builds on ADAPTER.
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
import com.squareup.wire.WireField
import okio.ByteString

/**
 * retry_count is null when tag 1 was absent from the input; the constructor does no checks.
 */
class NetworkSettings(
    @field:WireField(
        tag = 1,
        adapter = "io.privonor.wave.api.config.service.v1.RequestRetryCount#ADAPTER",
        schemaIndex = 0
    )
    val retry_count: RequestRetryCount? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<NetworkSettings, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * Always throws; copy is the way to change a value.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is NetworkSettings) return false
        // Unknown bytes are part of equality, so instances that differ only in unrecognised data
        // are not equal.
        if (unknownFields != other.unknownFields) return false
        if (retry_count != other.retry_count) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is cached in the inherited hashCode field, where 0 stands for "not computed",
        // so a real hash of 0 is worked out again on every call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (retry_count?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // With no retry count set, this prints "NetworkSettings{}".
        if (retry_count != null) result += """retry_count=$retry_count"""
        return result.joinToString(prefix = "NetworkSettings{", separator = ", ", postfix = "}")
    }

    fun copy(
        retry_count: RequestRetryCount? = this.retry_count,
        unknownFields: ByteString = this.unknownFields
    ): NetworkSettings = NetworkSettings(retry_count, unknownFields)

    companion object {
        // Accessors for both the message bytes and parcels go through this single instance.
        @JvmField
        val ADAPTER: ProtoAdapter<NetworkSettings> = object :
            ProtoAdapter<NetworkSettings>(
                FieldEncoding.LENGTH_DELIMITED,
                NetworkSettings::class,
                "type.googleapis.com/config.service.v1.NetworkSettings",
                Syntax.PROTO_2,
                null,
                "config/service/v1/service.proto"
            ) {
            override fun encodedSize(value: NetworkSettings): Int {
                // When retry_count is null the tagged field adds 0, so the size equals the unknown
                // byte count.
                var size = value.unknownFields.size
                size += RequestRetryCount.ADAPTER.encodedSizeWithTag(1, value.retry_count)
                return size
            }

            override fun encode(writer: ProtoWriter, value: NetworkSettings) {
                // Field 1 is written before the unknown bytes, and nothing is written for it when
                // it is null.
                RequestRetryCount.ADAPTER.encodeWithTag(writer, 1, value.retry_count)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: NetworkSettings) {
                // Written in reverse because this writer prepends, so the final bytes match the
                // forward encode.
                writer.writeBytes(value.unknownFields)
                RequestRetryCount.ADAPTER.encodeWithTag(writer, 1, value.retry_count)
            }

            override fun decode(reader: ProtoReader): NetworkSettings {
                var retry_count: RequestRetryCount? = null
                // Any tag other than 1 is stored as an unknown field; if tag 1 repeats, the last
                // value read is kept.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> retry_count = RequestRetryCount.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return NetworkSettings(
                    retry_count = retry_count,
                    unknownFields = unknownFields
                )
            }

            // Unknown bytes are cleared and any retry count is redacted by its own adapter.
            override fun redact(value: NetworkSettings): NetworkSettings = value.copy(
                retry_count = value.retry_count?.let(RequestRetryCount.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        // Parcels hold the ADAPTER's protobuf encoding of the message.
        @JvmField
        val CREATOR: Parcelable.Creator<NetworkSettings> = AndroidMessage.newCreator(ADAPTER)

        private const val serialVersionUID: Long = 0L
    }
}
