package com.telvevel.server_base.server.webDav.extra

interface AsyncCloseable {

    /**
     * Suspending close: the result comes back once closing has finished.
     */
    suspend fun close()
}

/**
 * close runs even when function throws; a failure in close then masks it.
 */
internal suspend inline fun <T : AsyncCloseable> T.use(function: (T) -> Unit) {
    try {
        function(this)
    } finally {
        this.close()
    }
}
