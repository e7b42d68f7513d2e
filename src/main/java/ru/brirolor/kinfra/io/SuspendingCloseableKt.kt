/*
 * Supplies suspending close helpers: use runs a block and then always closes the receiver, and
 * closeAll attempts close on every element, throwing the first failure afterwards.
 */
@file:JvmName("SuspendingCloseableKt")

package ru.brirolor.kinfra.io

import java.util.concurrent.CancellationException

suspend fun <T : SuspendingCloseable, R> T.use(block: suspend (T) -> R): R {
    var thrown: Throwable? = null
    return try {
        block(this)
    } catch (e: Throwable) {
        thrown = e
        throw e
    } finally {
        try {
            close()
        } catch (closeException: Throwable) {
            // If the block succeeded, the close failure is thrown itself; otherwise the block's
            // exception wins.
            val original = thrown ?: throw closeException
            // Cancellation during close is not recorded on the original failure
            if (closeException !is CancellationException) original.addSuppressed(closeException)
        }
    }
}

suspend fun Collection<SuspendingCloseable>.closeAll() {
    var thrown: Throwable? = null
    forEach { closeable ->
        try {
            closeable.close()
        } catch (e: Throwable) {
            // Later failures are attached to the first one, except cancellation, which is dropped.
            when (thrown) {
                null -> thrown = e
                else -> if (e !is CancellationException) thrown?.addSuppressed(e)
            }
        }
    }
    thrown?.let { throw it }
}
