/*
 * Tests the stream factories, use and closeAll. The test class is itself the sink: write takes at
 * most three bytes per call, so transfers must loop over partial writes, and copy checks each
 * reported count against the bytes received.
 */
package ru.brirolor.kinfra.io

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.file.*
import kotlin.random.Random
import kotlin.test.*
import kotlinx.coroutines.runBlocking

class StreamsTest : OutputByteStream {
    /**
     * A fixed seed keeps the data the same on every run.
     */
    private val data = Random(1).nextBytes(20000)
    private val out = ByteBuffer.allocate(data.size)

    override suspend fun write(buffer: ByteBuffer) = repeat(minOf(3, buffer.remaining())) { out.put(buffer.get()) }

    private suspend fun copy(input: InputByteStream): ByteArray {
        assertEquals(input.use { it.transferTo(this) }, out.position().toLong())
        // Clearing resets the sink for the next copy within the same test.
        return out.array().copyOf(out.position()).also { out.clear() }
    }

    private fun failing(name: String) = object : SuspendingCloseable {
        override suspend fun close() = throw IOException(name)
    }

    @Test
    fun file() = runBlocking {
        val file = Files.write(Files.createTempFile(null, null), data).also { it.toFile().deleteOnExit() }
        assertFailsWith<NoSuchFileException> { InputByteStream.fromFile(file.resolveSibling("missing")) }
        assertContentEquals(data, copy(InputByteStream.fromFile(file)))
        // Ranges are inclusive, so 100..10000 yields 9901 bytes.
        assertContentEquals(data.copyOfRange(100, 10001), copy(InputByteStream.fromFile(file, 100L..10000L)))
        val buffer = ByteBuffer.allocate(10)
        // The file ends at 20000, so the first read gets 2 bytes and later reads hit end of file.
        InputByteStream.fromFile(file, 19998L..30000L).use { assertTrue(it.read(buffer) && !it.read(buffer) && !it.read(buffer)) }
        assertEquals(2, buffer.position())
    }

    @Test
    fun buffer() = runBlocking {
        // Wrapping with offset 5 gives position 5 and limit 19005.
        val buffer = ByteBuffer.wrap(data, 5, 19000)
        assertContentEquals(data.copyOfRange(5, 19005), copy(InputByteStream.fromBuffer(buffer)))
        assertEquals(5, buffer.position())
    }

    @Test
    fun nullStream() = runBlocking {
        assertFalse(InputByteStream.nullStream().use { it.read(ByteBuffer.allocate(1)) })
    }

    @Test
    fun use() = runBlocking {
        assertEquals("a", assertFailsWith<IOException> { failing("a").use { 1 } }.message)
        val e = assertFailsWith<IllegalStateException> { failing("b").use { error("block") } }
        // When the block fails, the close failure is attached as suppressed rather than thrown.
        assertEquals("b", e.suppressed.single().message)
    }

    @Test
    fun closeAll() = runBlocking {
        // The first close failure is thrown and the later ones are suppressed into it.
        val e = assertFailsWith<IOException> { listOf(failing("a"), failing("b")).closeAll() }
        assertEquals("b", e.suppressed.single().message)
    }
}
