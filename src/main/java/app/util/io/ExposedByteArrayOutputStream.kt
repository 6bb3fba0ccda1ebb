package app.util.io

import java.io.ByteArrayOutputStream

/**
 * Allows accessing internal byte-array without allocating a new array through [toByteArray].
 */
internal class ExposedByteArrayOutputStream(size: Int) : ByteArrayOutputStream(size) {
    /**
     * Provides direct access to [ByteArray] holding written data.
     *
     * @return available [ByteArray] containing written content of this [ByteArrayOutputStream]
     */
    fun getBuffer(): ByteArray = buf
}
