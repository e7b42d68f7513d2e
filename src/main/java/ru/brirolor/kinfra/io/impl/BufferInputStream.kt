/*
 * Serves the remaining bytes of a wrapped ByteBuffer as an input stream, advancing that buffer's
 * own position as it reads.
 */
package ru.brirolor.kinfra.io.impl

import java.nio.ByteBuffer
import ru.brirolor.kinfra.io.InputByteStream
import ru.brirolor.kinfra.io.OutputByteStream

internal class BufferInputStream(private val source: ByteBuffer) : InputByteStream {
    override suspend fun read(buffer: ByteBuffer): Boolean {
        if (!source.hasRemaining()) return false
        // Copies one byte at a time until the source runs dry or the destination fills; true means
        // data remained, even if none fit.
        while (source.hasRemaining() && buffer.hasRemaining()) buffer.put(source.get())
        return true
    }

    override suspend fun transferTo(output: OutputByteStream): Long =
        InputByteStream.transfer(this, output, ByteBuffer.allocate(8192))

    override suspend fun close() {}
}
