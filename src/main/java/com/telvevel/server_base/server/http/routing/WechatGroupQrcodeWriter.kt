/*
 * Passes this byte channel, and nothing else, to the routing's remoteServer.getWechatGroupQrcode.
 */
package com.telvevel.server_base.server.http.routing

import io.ktor.utils.io.ByteWriteChannel

suspend fun ByteWriteChannel.writeWechatGroupQrcode(routing: MainRouting) {
    routing.run { remoteServer.getWechatGroupQrcode(this@writeWechatGroupQrcode) }
}
