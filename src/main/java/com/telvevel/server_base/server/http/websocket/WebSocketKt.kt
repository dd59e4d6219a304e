/*
 * Sets the WebSocket defaults: ping every 60 seconds, a 15 second timeout, no frame size cap and
 * unmasked frames.
 */
@file:JvmName("WebSocketKt")

package com.telvevel.server_base.server.http.websocket

import android.os.Build
import io.ktor.websocket.WebSockets
import java.time.Duration

fun WebSockets.WebSocketOptions.default() {
    // java.time.Duration is only present from API 26, so older devices get the same 60000 and
    // 15000 ms written directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        this.pingPeriodMillis = Duration.ofSeconds(60).toMillis()
        this.timeoutMillis = Duration.ofSeconds(15).toMillis()
    }else{
        this.pingPeriodMillis = 60*1000
        this.timeoutMillis = 15*1000
    }
    this.maxFrameSize = Long.MAX_VALUE
    this.masking = false
}
