/*
 * Responds to the authenticated caller with their stored user record, looked up by principal name
 * and wrapped in RemoteData.success.
 */
package com.telvevel.server_base.server.http.routing

import com.telvevel.protocol.model.RemoteData
import io.ktor.application.ApplicationCall
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.authentication
import io.ktor.response.respond
import io.ktor.util.pipeline.PipelineContext

class StoreUserRoute(private val routing: MainRouting) {

    suspend operator fun invoke(
        context: PipelineContext<Unit, ApplicationCall>,
        subject: Unit
    ) {
        // A call without a principal gives an empty id, which is still passed to
        // responseStoreUser.
        val id: String = context.context.authentication.principal<UserIdPrincipal>()?.name ?: ""
        val storeUser = routing.getUserStoreUseCase.responseStoreUser(id)
        context.context.respond(RemoteData.success(storeUser))
    }

}
