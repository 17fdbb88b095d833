/*
 * Checks that the generated config adapters round-trip messages. A NetworkSettings wrapping a
 * decoded RequestRetryCount must encode to fixed bytes and decode back equal. A LoggingConfig
 * carrying extra bytes as unknown fields must keep them through encode and decode. Decoded and
 * original messages are compared with equals, which covers unknown fields as well.
 */
package io.privonor.wave.api.config.service.v1;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import okio.ByteString;

/**
 * The config messages encode and decode, keeping the fields they don't know.
 */
public class WireMessagesTest {
    @Test
    public void configMessagesRoundTripWithUnknownFields() throws Exception {
        // field 1 of the retry count: varint 3
        final RequestRetryCount retryCount = RequestRetryCount.ADAPTER.decode(ByteString.decodeHex("0803"));
        final NetworkSettings settings = new NetworkSettings(retryCount, ByteString.EMPTY);
        final byte[] bytes = NetworkSettings.ADAPTER.encode(settings);

        // Pins the exact wire bytes, so a change in field numbers or encoding for NetworkSettings
        // fails here.
        assertEquals("0a020803", ByteString.of(bytes).hex());
        assertEquals(settings, NetworkSettings.ADAPTER.decode(bytes));

        final LoggingConfig logging = new LoggingConfig(new ServerLogsConfig(ByteString.EMPTY), null,
                SentryLogsConfig.ADAPTER.decode(ByteString.decodeHex("0a0164")), ByteString.decodeHex("2001"));
        final LoggingConfig decoded = LoggingConfig.ADAPTER.decode(LoggingConfig.ADAPTER.encode(logging));
        assertEquals(logging, decoded);
        // The bytes given as unknown fields come back unchanged after the round trip.
        assertEquals(ByteString.decodeHex("2001"), decoded.unknownFields());
    }
}
