/*
 * Passes this byte channel to getClientAppUseCase, called with the routing as receiver.
 */
package com.telvevel.server_base.server.http.routing

import io.ktor.utils.io.ByteWriteChannel

suspend fun ByteWriteChannel.writeClientApp(routing: MainRouting) {
    routing.run { getClientAppUseCase(this@writeClientApp) }
}
