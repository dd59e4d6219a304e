/*
 * Removes files either from an album or from storage, depending on whether the JSON body carries a
 * usable album_id. The file list and user name go to the matching use case, and its result is
 * returned as a success.
 */
package com.telvevel.server_base.server.http.routing

import com.telvevel.protocol.model.RemoteData
import com.telvevel.server_base.server.webDav.extra.Dynamic
import io.ktor.application.ApplicationCall
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.principal
import io.ktor.request.receive
import io.ktor.response.respond
import io.ktor.util.pipeline.PipelineContext

/**
 * 移除远程文件或删除文件
 */
internal suspend fun PipelineContext<Unit, ApplicationCall>.removeRemoteFileOrDelete(
    routing: MainRouting
) {
    val userName = (context.principal<UserIdPrincipal>())?.name
    val params = context.receive<Map<String, Any?>>()
    // A non-numeric album_id gives null, which selects deletion instead.
    val albumId = params["album_id"]?.toString()?.toDoubleOrNull()?.let { Dynamic.toLongOrNull(it) }
    // Non-string entries are dropped, and a value that is not a list gives null.
    val filePaths = (params["file_path"] as? List<*>)?.filterIsInstance<String>()
    if (albumId != null) {
        val removedCount = routing.removeRemoteFileFromAlbumUseCase(userName, albumId, filePaths)
        context.respond(RemoteData.success(removedCount))
    }else{
        // A null list becomes an empty array.
        val result = routing.deleteFileUseCase(userName, filePaths?.toTypedArray() ?: emptyArray())
        context.respond(RemoteData.success(result))
    }
}
