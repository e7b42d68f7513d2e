/*
 * Declares the suspending sink that input streams copy into, one buffer at a time.
 */
package ru.brirolor.kinfra.io

import java.nio.ByteBuffer

/** Takes bytes from the buffer's position, perhaps not all, moving the position past them. */
interface OutputByteStream {
    suspend fun write(buffer: ByteBuffer)
}
