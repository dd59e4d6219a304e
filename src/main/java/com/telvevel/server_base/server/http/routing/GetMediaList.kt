/*
 * Reads the caller's user name and the media query parameters from the request, passes them to the
 * media-list use case, and responds with its result wrapped as a successful RemoteData.
 */
package com.telvevel.server_base.server.http.routing

import com.telvevel.protocol.model.RemoteData
import com.telvevel.server_base.server.webDav.extra.Dynamic
import io.ktor.application.ApplicationCall
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.principal
import io.ktor.response.respond
import io.ktor.util.pipeline.PipelineContext

/**
 * 获取媒体列表
 */
internal suspend fun PipelineContext<Unit, ApplicationCall>.getMediaList(
    routing: MainRouting
) {
    val result = let {
        val userName = (context.principal<UserIdPrincipal>())?.name.orEmpty()
        val spaceType = context.parameters["space"]
        val groupType = context.parameters["group_type"]?.toIntOrNull() ?: 0
        // An album id that is missing, unparsable, zero or negative becomes null.
        val albumId = context.parameters["album_id"]?.let { Dynamic.toLongOrNull(it) }?.takeIf { it > 0L }
        val page = context.parameters["page"]?.toIntOrNull() ?: 0
        // Missing or non-integer paging values default to page 0 with 50 items per page.
        val pageSize = context.parameters["page_size"]?.toIntOrNull() ?: 50
        // The use case takes albumId before groupType, which is not the order the parameters are
        // read in.
        routing.getMediaListUseCase.invoke(userName, spaceType, albumId, groupType, page, pageSize)
    }
    context.respond(RemoteData.success(result))
}
