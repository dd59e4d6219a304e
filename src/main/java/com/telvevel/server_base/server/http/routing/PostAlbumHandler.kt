/*
 * Creates or updates an album from a PostAlbumParam body. It passes the id, caller, space and name
 * to postAlbumUseCase and returns the result wrapped in RemoteData.success.
 */
package com.telvevel.server_base.server.http.routing

import com.telvevel.protocol.model.RemoteData
import com.telvevel.protocol.model.response.PostAlbumParam
import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.authentication
import io.ktor.request.receive
import io.ktor.response.respond
import io.ktor.util.pipeline.PipelineContext

internal class PostAlbumHandler(private val routing: MainRouting) {
    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>) = with(context) {
        val userId = (call.authentication.principal as? UserIdPrincipal)?.name
        val param = call.receive<PostAlbumParam>()
        call.respond(
            RemoteData.success(
                routing.postAlbumUseCase(param.id, userId, param.space, param.name)
            )
        )
    }
}
