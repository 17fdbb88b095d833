/*
 * Checks TombstoneFormatter.format against byte streams built with TombstoneBytes. A whole crash
 * must render as debuggerd-style text, and a cut stream must still render what was read. Input
 * without the needed fields must give null, and a stream cut before anything usable must let the
 * EOFException through.
 */
package com.fenritro.crashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

public class TombstoneFormatterTest {

    /**
     * Wraps the bytes in a stream, since format reads from an InputStream.
     */
    private static String format(byte[] bytes) throws IOException {
        return TombstoneFormatter.format(new ByteArrayInputStream(bytes));
    }

    @Test
    public void formatsLikeDebuggerd() throws IOException {
        assertEquals("*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***\n"
                + "Build fingerprint: 'google/pixel/pixel:14/AP1A/1:user/release-keys'\n"
                + "Revision: '0'\n"
                + "ABI: 'arm64'\n"
                + "Timestamp: 2024-01-02 03:04:05.678901234+0000\n"
                + "Cmdline: com.fenritro.games.android.wordpizza\n"
                + "pid: 4321, tid: 4321, name: UnityMain  >>> com.fenritro.games.android.wordpizza <<<\n"
                + "uid: 10123\n"
                + "signal 11 (SIGSEGV), code 1 (SEGV_MAPERR), fault addr 0x0000000000000010\n"
                + "Abort message: 'fatal'\n"
                + "Cause: null pointer dereference\n"
                + "\n"
                + "backtrace:\n"
                + "      #00 pc 0000000000001a2b  /data/app/lib/arm64/libgame.so (crash_here+16) (BuildId: abc123)\n"
                + "      #01 pc 0000000000003c4d  /system/lib64/libc.so (offset 0x1000)\n",
                format(TombstoneBytes.segv()));
    }

    @Test
    public void truncatedInputStillFormatsWhatWasRead() throws IOException {
        // segv() gives the complete tombstone that the first test formats in full.
        byte[] whole = TombstoneBytes.segv();
        // Cut inside the threads entry: the signal was read, the crashing thread was not.
        String text = format(Arrays.copyOf(whole, whole.length - 20));
        // The text is passed as the message so a failing assert shows the whole formatted output.
        assertTrue(text, text.endsWith("backtrace: crashing thread (tid 4321) not found in tombstone (tombstone is truncated)\n"));
    }

    @Test
    public void inputThatIsNoTombstoneGivesNull() throws IOException {
        // A fingerprint alone, with neither signal nor thread.
        assertNull(format(new TombstoneBytes().string(2, "fp").toByteArray()));
        // Fields without a fingerprint.
        assertNull(format(new TombstoneBytes().varint(6, 1).message(10, new TombstoneBytes().varint(1, 6)).toByteArray()));
    }

    @Test(expected = EOFException.class)
    public void cutBeforeAnythingPlausibleRethrowsTheEnd() throws IOException {
        // The whole input is 13 bytes: tag 0x12, length 11, then the 11 bytes of fingerprint.
        // Keeping 5 leaves the tag, the length and three characters, so the string ends early.
        byte[] whole = new TombstoneBytes().string(2, "fingerprint").toByteArray();
        format(Arrays.copyOf(whole, 5));
    }
}
