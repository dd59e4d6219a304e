/*
 * Ktor handler for a password change: it reads the target user and the old and new passwords from
 * the request body, logs the request, then hands everything to the use case.
 */
package com.telvevel.server_base.server.http.routing

import com.telvevel.protocol.model.RemoteData
import timber.log.Timber
import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.authentication
import io.ktor.request.receive
import io.ktor.response.respond
import io.ktor.util.pipeline.PipelineContext

suspend fun PipelineContext<Unit, ApplicationCall>.updatePassword(
    routing: MainRouting
) {
    // A missing principal yields an empty string, so name is never null.
    val name = context.authentication.principal<UserIdPrincipal>()?.name.orEmpty()
    val params = call.receive<Map<String, Any?>>()
    // Without a "user" key, the authenticated caller's own name becomes the target.
    val user = params["user"]?.toString() ?: name
    val oldPwd = params["old_pwd"]?.toString()
    val newPwd = params["new_pwd"]?.toString()
    // Password values are masked so they never reach the log
    Timber.tag("REQUEST_ROUTE").i("/user/pwd, param=${params.entries.joinToString { "${it.key}=${if (it.key == "old_pwd" || it.key == "new_pwd") "***" else it.value}" }}")
    // Both the caller and the target are passed, and either password may be null.
    routing.updatePasswordUseCase.invoke(name, user, oldPwd, newPwd)
    call.respond(RemoteData.success())
}
