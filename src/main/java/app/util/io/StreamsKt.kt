/*
 * Copies the receiver stream into out in chunks until end of stream, returns the byte count, and
 * closes neither stream.
 */
package app.util.io

import java.io.InputStream
import java.io.OutputStream

fun InputStream.copyStream(out: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    val bs = ByteArray(bufferSize)
    var bytesCopied = 0L
    do {
        val bytes = read(bs)
        if (bytes < 0) break
        out.write(bs, 0, bytes)
        bytesCopied += bytes
    } while (true)
    return bytesCopied
}
