/*
 * Reports a heartbeat for the signed-in user to the routing's user status manager, then replies
 * with an empty success.
 */
package com.telvevel.server_base.server.http.routing

import com.telvevel.protocol.model.RemoteData

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.authentication
import io.ktor.auth.principal
import io.ktor.response.respond
import io.ktor.util.pipeline.PipelineContext

suspend fun PipelineContext<Unit, ApplicationCall>.onlineHeart(routing: MainRouting) {
    // Unauthenticated calls report the heartbeat under an empty account name.
    val userAccount = call.authentication.principal<UserIdPrincipal>()?.name ?: ""
    with(routing) {
        userStatusManager.onOnlineUserHeart(userAccount)
    }
    call.respond(RemoteData.success())
}
