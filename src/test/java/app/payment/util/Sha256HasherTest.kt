/*
 * Checks that the SHA-256 helper returns the digest as lowercase hex, keeping the leading zero of
 * small bytes.
 */
package app.payment.util

import org.junit.Assert.assertEquals
import org.junit.Test

class Sha256HasherTest {
    @Test
    fun hashesToLowercaseHex() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Sha256Hasher.hash("abc"))
        // a byte below 0x10 keeps its leading zero
        assertEquals("0b918943df0962bc7a1824c0555a389347b4febdc7cf9d1254406d80ce44e3f9", Sha256Hasher.hash("39"))
    }
}
