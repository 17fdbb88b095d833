/*
 * Holds an optional logging setup made of three nested parts (server, local and Sentry log
 * settings) as an immutable protobuf message that can also be passed through Android parcels. The
 * companion ADAPTER does all byte work: it sizes, encodes, decodes and redacts, and hands each
 * nested part to that part's own adapter. Tags it does not recognise are kept as raw bytes in
 * unknownFields and written back out, so they survive a decode and re-encode. CREATOR builds on
 * ADAPTER, so ADAPTER has to be set up before CREATOR is used.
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
 * Each part is nullable and defaults to null, meaning "not present on the wire"; unknownFields
 * defaults to empty bytes.
 */
class LoggingConfig(
    @field:WireField(
        tag = 1,
        adapter = "io.privonor.wave.api.config.service.v1.ServerLogsConfig#ADAPTER",
        schemaIndex = 0
    )
    val server: ServerLogsConfig? = null,
    @field:WireField(
        tag = 2,
        adapter = "io.privonor.wave.api.config.service.v1.LocalLogsConfig#ADAPTER",
        schemaIndex = 1
    )
    val local: LocalLogsConfig? = null,
    @field:WireField(
        tag = 3,
        adapter = "io.privonor.wave.api.config.service.v1.SentryLogsConfig#ADAPTER",
        schemaIndex = 2
    )
    val sentry: SentryLogsConfig? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<LoggingConfig, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * Builders are not available here, so this always throws; use copy to change a value instead.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is LoggingConfig) return false
        // Unknown bytes count towards equality, so two configs with the same three parts but
        // different unrecognised data are not equal.
        if (unknownFields != other.unknownFields) return false
        if (server != other.server) return false
        if (local != other.local) return false
        if (sentry != other.sentry) return false
        return true
    }

    override fun hashCode(): Int {
        // The result is cached in the inherited hashCode field, where 0 means "not yet computed";
        // a hash that really comes out as 0 is recomputed on every call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (server?.hashCode() ?: 0)
            result = result * 37 + (local?.hashCode() ?: 0)
            result = result * 37 + (sentry?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    /**
     * Only non-null parts are listed, so a config with just server and sentry set prints as
     * "LoggingConfig{server=…, sentry=…}", and an empty one prints "LoggingConfig{}".
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        if (server != null) result += """server=$server"""
        if (local != null) result += """local=$local"""
        if (sentry != null) result += """sentry=$sentry"""
        return result.joinToString(prefix = "LoggingConfig{", separator = ", ", postfix = "}")
    }

    /**
     * Builds a new instance; any argument left out keeps the current value, including the unknown
     * bytes.
     */
    fun copy(
        server: ServerLogsConfig? = this.server,
        local: LocalLogsConfig? = this.local,
        sentry: SentryLogsConfig? = this.sentry,
        unknownFields: ByteString = this.unknownFields
    ): LoggingConfig = LoggingConfig(server, local, sentry, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<LoggingConfig> = object : ProtoAdapter<LoggingConfig>(
            FieldEncoding.LENGTH_DELIMITED, 
            LoggingConfig::class, 
            "type.googleapis.com/config.service.v1.LoggingConfig", 
            Syntax.PROTO_2, 
            null, 
            "config/service/v1/service.proto"
        ) {
            override fun encodedSize(value: LoggingConfig): Int {
                // A null part adds nothing to the size, so with all three parts null the size is
                // just the number of unknown bytes.
                var size = value.unknownFields.size
                size += ServerLogsConfig.ADAPTER.encodedSizeWithTag(1, value.server)
                size += LocalLogsConfig.ADAPTER.encodedSizeWithTag(2, value.local)
                size += SentryLogsConfig.ADAPTER.encodedSizeWithTag(3, value.sentry)
                return size
            }

            // Writes tags 1, 2 and 3 in order and then the unknown bytes; null parts are skipped.
            override fun encode(writer: ProtoWriter, value: LoggingConfig) {
                ServerLogsConfig.ADAPTER.encodeWithTag(writer, 1, value.server)
                LocalLogsConfig.ADAPTER.encodeWithTag(writer, 2, value.local)
                SentryLogsConfig.ADAPTER.encodeWithTag(writer, 3, value.sentry)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: LoggingConfig) {
                // The reverse writer fills its buffer from the end, so the steps run in the
                // opposite order to give the same byte layout as the forward encode.
                writer.writeBytes(value.unknownFields)
                SentryLogsConfig.ADAPTER.encodeWithTag(writer, 3, value.sentry)
                LocalLogsConfig.ADAPTER.encodeWithTag(writer, 2, value.local)
                ServerLogsConfig.ADAPTER.encodeWithTag(writer, 1, value.server)
            }

            override fun decode(reader: ProtoReader): LoggingConfig {
                var server: ServerLogsConfig? = null
                var local: LocalLogsConfig? = null
                var sentry: SentryLogsConfig? = null
                // forEachTag reads to the end of the message and returns the bytes of every tag
                // passed to readUnknownField, which become unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If a tag appears more than once, the later part replaces the earlier
                        // one.
                        1 -> server = ServerLogsConfig.ADAPTER.decode(reader)
                        2 -> local = LocalLogsConfig.ADAPTER.decode(reader)
                        3 -> sentry = SentryLogsConfig.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return LoggingConfig(
                    server = server,
                    local = local,
                    sentry = sentry,
                    unknownFields = unknownFields
                )
            }

            // Each present part is redacted by its own adapter, and unknown bytes are dropped
            // because their content cannot be checked.
            override fun redact(value: LoggingConfig): LoggingConfig = value.copy(
                server = value.server?.let(ServerLogsConfig.ADAPTER::redact),
                local = value.local?.let(LocalLogsConfig.ADAPTER::redact),
                sentry = value.sentry?.let(SentryLogsConfig.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        // Parcels carry the message as protobuf bytes produced and read by ADAPTER.
        @JvmField
        val CREATOR: Parcelable.Creator<LoggingConfig> = AndroidMessage.newCreator(ADAPTER)

        private const val serialVersionUID: Long = 0L
    }
}
