/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.ixvebex.android.common_support.util

import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import okhttp3.internal.and

object MD5Utils {
    fun MD532(str: String) = getMD5(str)

    private fun getMD5(str: String): String {
        val instance: MessageDigest? = try {
            MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            null
        }
        try {
            instance?.update(str.toByteArray())
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return toHex(instance!!.digest())
    }

    private fun toHex(buffer: ByteArray): String {
        val result = StringBuffer(buffer.size * 2)
        for (i in buffer.indices) {
            // The and call widens each byte to 0..255, and the high nibble is written before the
            // low one, so byte 0xA7 gives "a7".
            result.append(Character.forDigit(buffer[i] and 0xF0 shr 4, 16))
            result.append(Character.forDigit(buffer[i] and 15, 16))
        }
        return result.toString()
    }
}
