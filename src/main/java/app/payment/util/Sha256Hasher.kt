/*
 * Returns the lowercase hex SHA-256 digest of a string's UTF-8 bytes, which is always 64
 * characters long.
 */
package app.payment.util

import java.security.MessageDigest

object Sha256Hasher {
    @JvmField val instance = this
    fun hash(textToEncrypt: String): String {
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            val hash = digest.digest(textToEncrypt.toByteArray())
            val hexString = StringBuffer()

            for (i in hash.indices) {
                // Masking with 0xff maps negative bytes to 0 to 255, and single-digit hex gets a
                // leading zero. For example, byte 10 gives "0a" and byte -1 gives "ff".
                val hex = Integer.toHexString(0xff and hash[i].toInt())
                if (hex.length == 1) hexString.append('0')
                hexString.append(hex)
            }

            return hexString.toString()
        } catch (ex: Exception) {
            throw RuntimeException(ex)
        }
    }
}
