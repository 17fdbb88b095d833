/*
 * Reads an entire input stream into a UTF-8 string.
 */
package com.vallania.sdk.base.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Reads the stream to the end as UTF-8 and closes it.
     */
    public static String readToString(InputStream in) throws IOException {
        // Try-with-resources closes the caller's stream even when reading throws.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1. Decoding happens once at the end, so
            // multi-byte characters split across chunks stay intact.
            while ((n = input.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
