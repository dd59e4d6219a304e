/*
 * Wraps a user status manager and exposes invoke, which adds no routes and returns the given
 * Routing unchanged.
 */
package com.telvevel.server_base.server.http.websocket

import com.telvevel.server_base.domain.user_case.user.UserStatusManager
import io.ktor.routing.Routing

class WebSocket(
    private val userStatusManager: UserStatusManager
) {
    operator fun invoke(routing: Routing): Routing {

        return routing
    }

    companion object {
        const val TAG = "WEB_SOCKET_SERVER"
    }
}
