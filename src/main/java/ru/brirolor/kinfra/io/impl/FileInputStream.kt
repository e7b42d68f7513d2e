/*
 * Reads a whole file, or an inclusive byte range of it, through a FileChannel, doing each blocking
 * call on the IO dispatcher. open fixes the range, each read moves position toward last, and close
 * releases the channel.
 */
package ru.brirolor.kinfra.io.impl

import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.brirolor.kinfra.io.InputByteStream
import ru.brirolor.kinfra.io.OutputByteStream

internal class FileInputStream private constructor(
    private val channel: FileChannel,
    private var position: Long,
    private val last: Long,
) : InputByteStream {
    override suspend fun read(buffer: ByteBuffer): Boolean {
        if (position > last) return false
        // Subtracting one before the min and adding it back keeps Long.MAX_VALUE ranges from
        // overflowing; e.g. position 19998, last 30000, 10 free gives min(10002, 9)+1 = 10.
        val window = buffer.slice().limit(minOf(last - position, buffer.remaining() - 1L).toInt() + 1)
        // A positional read leaves the channel's own position alone and gives -1 at end of file.
        val count = withContext(Dispatchers.IO) { channel.read(window, position) }
        if (count < 0) return false
        // The slice has its own position, so the caller's buffer is advanced by hand.
        buffer.position(buffer.position() + count)
        position += count
        return true
    }

    override suspend fun transferTo(output: OutputByteStream): Long =
        InputByteStream.transfer(this, output, ByteBuffer.allocate(8192))

    override suspend fun close() = withContext(Dispatchers.IO) { channel.close() }

    companion object {
        suspend fun open(path: Path, range: LongRange?): FileInputStream = withContext(Dispatchers.IO) {
            // With no range, reading runs from byte 0 to the end of the file.
            FileInputStream(FileChannel.open(path), range?.first ?: 0L, range?.last ?: Long.MAX_VALUE)
        }
    }
}
