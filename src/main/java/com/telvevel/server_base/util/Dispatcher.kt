/*
 * Adds two coroutine dispatchers to Dispatchers, readFileIO and writeFileIO, each backed by its
 * own fixed pool of 20 threads, so reads and writes never share threads.
 */
package com.telvevel.server_base.util

import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

private val DISPATCHER_WRITE_IO: ExecutorCoroutineDispatcher =
    Executors.newFixedThreadPool(20).asCoroutineDispatcher()

private val DISPATCHER_READ_IO: ExecutorCoroutineDispatcher =
    Executors.newFixedThreadPool(20).asCoroutineDispatcher()

val Dispatchers.readFileIO
    get() = DISPATCHER_READ_IO


val Dispatchers.writeFileIO
    get() = DISPATCHER_WRITE_IO
