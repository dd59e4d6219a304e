/*
 * Handles a request to add files to an album. It reads the caller's name from the UserIdPrincipal
 * and takes an album id and file paths from a map body. It passes them, each possibly null, to
 * uploadFileToAlbumUseCase and wraps the result in RemoteData.success.
 */
package com.telvevel.server_base.server.http.routing

import com.telvevel.protocol.model.RemoteData
import com.telvevel.server_base.server.webDav.extra.Dynamic
import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.authentication
import io.ktor.request.receive
import io.ktor.response.respond
import io.ktor.util.pipeline.PipelineContext

internal class AddFileToAlbumHandler(private val routing: MainRouting) {
    suspend fun handle(context: PipelineContext<Unit, ApplicationCall>) = with(context) {
        val userId = (call.authentication.principal as? UserIdPrincipal)?.name
        val map = call.receive<Map<String, Any?>>()
        // The value is turned into text and parsed as a Double before Dynamic.toLongOrNull, so 7,
        // "7" and 7.0 all reach it as 7.0, while text that is not a number yields null.
        val albumId = map["album_id"]?.toString()?.toDoubleOrNull()?.let { Dynamic.toLongOrNull(it) }
        // A body value that is not a list gives null, and list entries that are not strings are
        // dropped without error.
        val filePaths = (map["file_path"] as? List<*>)?.filterIsInstance<String>()?.let {
            ArrayList(it)
        }
        call.respond(
            RemoteData.success(
                routing.uploadFileToAlbumUseCase(userId, albumId, filePaths)
            )
        )
    }
}
