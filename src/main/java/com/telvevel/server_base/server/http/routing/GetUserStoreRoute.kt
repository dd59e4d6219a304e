/*
 * Ktor route handler that asks MainRouting's user-store use case for all stored users and returns
 * them wrapped as a success RemoteData.
 */
package com.telvevel.server_base.server.http.routing

import com.telvevel.protocol.model.RemoteData
import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.response.respond
import io.ktor.util.pipeline.PipelineContext

suspend fun PipelineContext<Unit, ApplicationCall>.getUserStore(
    routing: MainRouting
) {
    val result = routing.getUserStoreUseCase.responseAllStoreUser()
    call.respond(RemoteData.success(result))
}
