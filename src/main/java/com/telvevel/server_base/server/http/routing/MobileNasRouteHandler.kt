/*
 * Answers any request with a fixed success payload carrying the text "mobile nas", whatever the
 * request holds.
 */
package com.telvevel.server_base.server.http.routing

import com.telvevel.protocol.model.RemoteData

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.response.respond
import io.ktor.util.pipeline.PipelineContext

suspend fun PipelineContext<Unit, ApplicationCall>.mobileNasRoute() {
    call.respond(RemoteData.success<String>("mobile nas"))
}
