/*
 * Registers this server's error handling with Ktor StatusPages, so that thrown exceptions and bare
 * 401 or 404 statuses become RemoteData-shaped responses. Ktor picks the handler registered for
 * the nearest matching exception type. The Exception handler therefore only catches failures that
 * the two more specific handlers do not.
 */
package com.telvevel.server_base.server.http.status_page

import com.telvevel.protocol.model.RemoteData
import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.server.http.exception.InvalidCredentialsException
import com.telvevel.server_base.server.http.util.toResponse
import timber.log.Timber
import io.ktor.application.call
import io.ktor.features.StatusPages
import io.ktor.http.HttpStatusCode
import io.ktor.response.respond

fun StatusPages.Configuration.default() {
    exception<InvalidCredentialsException> {
        call.response.status(HttpStatusCode.Unauthorized)
        call.respond("")
    }
    exception<UseCaseException> { exception ->
        if (exception.code == 20002) {
            call.response.status(HttpStatusCode.Accepted)
            call.respond(exception.toResponse())
        } else {
            call.respond(exception.toResponse())
        }
    }
    exception<Exception> {
        // The cause is logged here because the client only receives the generic code 201 body.
        Timber.tag("HTTP_SERVER").e(it, "api error")
        call.response.status(HttpStatusCode.InternalServerError)
        val data = RemoteData.failedWithNothing(
            201,
            "请求错误"
        )
        call.respond(data)
    }
    status(HttpStatusCode.Unauthorized) {
        val data = RemoteData<Nothing>(
            201,
            null,
            "未登录",
            null
        )
        // Sets the status again so that the JSON body keeps the 401 status.
        call.response.status(HttpStatusCode.Unauthorized)
        call.respond(data)
    }
    status(HttpStatusCode.NotFound) {
        val data = RemoteData.failed(
            404,
            "page not found",
            null
        )
        // Sets the status again so that the JSON body keeps the 404 status.
        call.response.status(HttpStatusCode.NotFound)
        call.respond(data)
    }
}
