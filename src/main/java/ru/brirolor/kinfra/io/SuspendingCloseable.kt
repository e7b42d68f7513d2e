/*
 * Declares a close operation that may suspend while releasing resources.
 */
package ru.brirolor.kinfra.io

interface SuspendingCloseable {
    suspend fun close()
}
