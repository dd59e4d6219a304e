/*
 * Passes the key and this channel to the routing's remoteServer.getVerifyImg.
 */
package com.telvevel.server_base.server.http.routing

import io.ktor.utils.io.ByteWriteChannel

suspend fun ByteWriteChannel.writeVerifyImg(routing: MainRouting, key: String) {
    routing.run { remoteServer.getVerifyImg(key, this@writeVerifyImg) }
}
