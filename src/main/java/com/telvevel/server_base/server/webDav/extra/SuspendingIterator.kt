package com.telvevel.server_base.server.webDav.extra

/**
 * Coroutine iterator: hasNext and next both suspend.
 */
interface SuspendingIterator<T> {
    suspend fun hasNext(): Boolean

    suspend fun next(): T
}
