/*
 * Updates the caller's name from the request body, then uploads device info to the remote server
 * and responds with an empty RemoteData success.
 */
package com.telvevel.server_base.server.http.routing

import com.telvevel.protocol.model.RemoteData
import io.ktor.application.ApplicationCall
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.authentication
import io.ktor.request.receive
import io.ktor.response.respond
import io.ktor.util.pipeline.PipelineContext
import timber.log.Timber

class UpdateUserInfoRoute(private val routing: MainRouting) {

    suspend operator fun invoke(
        context: PipelineContext<Unit, ApplicationCall>,
        subject: Unit
    ) {
        val id: String = context.context.authentication.principal<UserIdPrincipal>()?.name ?: ""
        val body = context.context.receive<Map<String, Any?>>()
        // Name is null when the body omits it, and it is passed to updateUserInfoUseCase
        // unchanged.
        val name = body["name"]?.toString()
        // The update runs before the upload, so it has already finished when the upload is
        // attempted.
        routing.updateUserInfoUseCase(id, name)
        // A failed upload is only logged; the update still answers with success.
        try {
            routing.remoteServer.uploadDeviceInfo()
        } catch (e: Exception) {
            Timber.tag("Routing_UseCase").e(e, "修改用户信息->上报失败")
        }
        context.context.respond(RemoteData.success())
    }

}
