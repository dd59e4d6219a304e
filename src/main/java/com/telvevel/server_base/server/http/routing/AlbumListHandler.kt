/*
 * Lists albums for the authenticated caller. Query parameters for space, excluded album ids and a
 * recently flag are passed to getAlbumUseCase, and its result is wrapped in RemoteData.success.
 */
package com.telvevel.server_base.server.http.routing

import com.telvevel.protocol.model.RemoteData
import com.telvevel.server_base.server.webDav.extra.Dynamic
import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.authentication
import io.ktor.response.respond
import io.ktor.util.pipeline.PipelineContext

internal class AlbumListHandler(private val routing: MainRouting) {
    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>) = with(context) {
        // With no principal this passes an empty string, where the other album handlers pass null.
        val userId = (call.authentication.principal as? UserIdPrincipal)?.name ?: ""
        val space = call.parameters["space"]
        // The value is split on commas, so "3,x,5" keeps only the entries for which
        // Dynamic.toLongOrNull returns non-null, and an absent parameter stays null.
        val excludeAlbum = call.parameters["exclude_album"]?.split(",")?.mapNotNull {
            Dynamic.toLongOrNull(it)
        }?.let {
            ArrayList<Long>(it)
        }
        // An absent parameter, or one Dynamic.toBoolOrNull rejects, becomes false.
        val containRecently = call.parameters["contain_recently"]?.let { Dynamic.toBoolOrNull(it) } ?: false
        call.respond(
            RemoteData.success(
                routing.getAlbumUseCase(
                    userId, space, excludeAlbum, containRecently
                )
            )
        )
    }
}
