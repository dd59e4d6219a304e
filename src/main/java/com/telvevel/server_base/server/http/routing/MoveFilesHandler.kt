/*
 * Moves the files named in a request body into a target directory for the signed-in user, then
 * replies with an empty success.
 */
package com.telvevel.server_base.server.http.routing

import com.telvevel.protocol.model.RemoteData

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.authentication
import io.ktor.auth.principal
import io.ktor.request.receive
import io.ktor.response.respond
import io.ktor.util.pipeline.PipelineContext

suspend fun PipelineContext<Unit, ApplicationCall>.moveFiles(routing: MainRouting) {
    // Without a UserIdPrincipal, the account falls back to an empty string instead of failing.
    val userAccount = call.authentication.principal<UserIdPrincipal>()?.name ?: ""
    val map = call.receive<Map<String, Any?>>()
    // A missing target stays null; any other value is turned into text, so 5 becomes "5".
    val target = map["target"]?.toString()
    // Non-string entries in "file_path" are skipped
    val originPaths = (map["file_path"] as? List<*>)?.filterIsInstanceTo<String, ArrayList<String>>(ArrayList())
    with(routing) {
        moveFileUseCase.moveMultiFileToDir(userAccount, originPaths, target, true)
    }
    call.respond(RemoteData.success())
}
