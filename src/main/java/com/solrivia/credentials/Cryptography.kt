/*
 * Hashes a number's decimal text with SHA-1 and returns the digest as lowercase hex, so outside
 * callers can only hash Long values; for example, 42 hashes the string "42".
 */
package com.solrivia.credentials

import java.nio.charset.Charset
import java.security.MessageDigest

object Cryptography {

    fun signSha1(value: Long): String {
        return signSha1(value.toString())
    }

    /**
     * The text is encoded as UTF-8 first, and any failure, such as a missing algorithm, is caught
     * and returns an empty string.
     */
    private fun signSha1(value: String): String {
        return try {
            val md = MessageDigest.getInstance("SHA-1")
            val data = value.toByteArray(Charset.forName("UTF-8"))
            val digest = md.digest(data)
            toHexString(digest)
        } catch (error: Throwable) {
            ""
        }
    }

    /**
     * Each byte becomes two characters, high nibble first, so a 20-byte SHA-1 digest gives 40
     * characters; masking with 0xF keeps negative bytes in range, so byte -1 gives "ff" and 0xA3
     * gives "a3".
     */
    private fun toHexString(bytes: ByteArray): String {
        val buf = StringBuilder()
        bytes.forEach { b ->
            repeat(2) { idx ->
                val h: Int = if (idx == 0) {
                    ((b.toUInt() shr 4) and 0xFu).toInt()
                } else {
                    (b.toUInt() and 0xFu).toInt()
                }
                val ch: Char = if (h in 0..9) { ('0'.code + h).toChar() } else { ('a'.code + (h - 10)).toChar() }
                buf.append(ch)
            }
        }
        return buf.toString()
    }

}
