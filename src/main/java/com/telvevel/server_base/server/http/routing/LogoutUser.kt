/*
 * Marks the authenticated user as offline in the user status manager and replies with an empty
 * success result.
 */
package com.telvevel.server_base.server.http.routing

import com.telvevel.protocol.model.RemoteData
import io.ktor.application.ApplicationCall
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.principal
import io.ktor.response.respond
import io.ktor.util.pipeline.PipelineContext

/**
 * 用户登出
 */
internal suspend fun PipelineContext<Unit, ApplicationCall>.logoutUser(
    routing: MainRouting
) {
    // Without a principal, the empty name is still passed on.
    val userName = (context.principal<UserIdPrincipal>())?.name.orEmpty()
    routing.userStatusManager.removeOnlineUser(userName)
    context.respond<RemoteData<*>>(RemoteData.success())
}
