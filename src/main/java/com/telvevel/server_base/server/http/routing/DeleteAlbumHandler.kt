/*
 * Deletes an album. The id comes from a PostAlbumParam body and the caller's name from the
 * principal, and the reply is a RemoteData.success with no payload.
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

internal class DeleteAlbumHandler(private val routing: MainRouting) {
    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>) = with(context) {
        val userId = (call.authentication.principal as? UserIdPrincipal)?.name
        val param = call.receive<PostAlbumParam>()
        // The success reply is sent only after this call returns; if it throws, no success is
        // sent.
        routing.deleteAlbumUseCase(userId, param.id)
        call.respond<RemoteData<*>>(
            RemoteData.success()
        )
    }
}
