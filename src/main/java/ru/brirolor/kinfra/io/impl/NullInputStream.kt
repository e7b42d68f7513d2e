/*
 * A stream with no data: reads always report end of stream and transfers move nothing, so output
 * is never touched.
 */
package ru.brirolor.kinfra.io.impl

import java.nio.ByteBuffer
import ru.brirolor.kinfra.io.InputByteStream
import ru.brirolor.kinfra.io.OutputByteStream

internal class NullInputStream : InputByteStream {
    override suspend fun read(buffer: ByteBuffer): Boolean = false

    override suspend fun transferTo(output: OutputByteStream): Long = 0L

    override suspend fun close() {}
}
