/*
 * Defines a suspending byte source that fills caller-supplied ByteBuffers. Factories open it over
 * a file, a buffer or nothing, and a shared loop pumps one stream into an OutputByteStream.
 */
package ru.brirolor.kinfra.io

import java.nio.ByteBuffer
import java.nio.file.Path
import ru.brirolor.kinfra.io.impl.BufferInputStream
import ru.brirolor.kinfra.io.impl.FileInputStream
import ru.brirolor.kinfra.io.impl.NullInputStream

@JvmDefaultWithoutCompatibility
interface InputByteStream : SuspendingCloseable {
    suspend fun read(buffer: ByteBuffer): Boolean
    suspend fun transferTo(output: OutputByteStream): Long

    override suspend fun close()

    companion object {
        suspend fun fromFile(path: Path, range: LongRange? = null): InputByteStream =
            FileInputStream.open(path, range)

        // Reads use a read-only view, so the caller's buffer keeps its own position and limit.
        fun fromBuffer(buffer: ByteBuffer): InputByteStream =
            BufferInputStream(buffer.asReadOnlyBuffer())

        fun nullStream(): InputByteStream =
            NullInputStream()

        internal suspend fun transfer(input: InputByteStream, output: OutputByteStream, buffer: ByteBuffer): Long {
            var totalCount = 0L
            while (true) {
                val hasMore = input.read(buffer)
                // A false result with bytes still buffered gets another pass, so pending data is
                // flushed before stopping.
                if (!hasMore && buffer.position() <= 0) break
                buffer.flip()
                output.write(buffer)
                // Adds the position write reached, and compact keeps the rest: with 10 bytes read
                // and 6 written, 4 carry over.
                totalCount += buffer.position()
                buffer.compact()
            }
            return totalCount
        }
    }
}
