/*
 * A sequence whose iterator is obtained and advanced by suspending calls.
 */
package com.telvevel.server_base.server.webDav.extra

interface SuspendingSequence<T> {
    /**
     * The out projection lets an iterator of any subtype of T be returned.
     */
    suspend fun iterator(): SuspendingIterator<out T>
}
