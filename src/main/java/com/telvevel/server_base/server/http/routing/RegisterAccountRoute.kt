/*
 * Registers an account on behalf of the authenticated caller. It reads account, password and name
 * from the request body and passes them, with the caller's principal name and a
 * RegisterRemoteDataBlock, to the login-and-register use case, then responds with that call's
 * result.
 */
package com.telvevel.server_base.server.http.routing

import com.telvevel.server_base.domain.model.UseCaseException
import io.ktor.application.ApplicationCall
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.authentication
import io.ktor.request.receive
import io.ktor.response.respond
import io.ktor.util.pipeline.PipelineContext

class RegisterAccountRoute(private val routing: MainRouting) {

    suspend operator fun invoke(
        context: PipelineContext<Unit, ApplicationCall>,
        subject: Unit
    ) {
        // With no UserIdPrincipal the id falls back to an empty string instead of failing here.
        val id: String = context.context.authentication.principal<UserIdPrincipal>()?.name ?: ""
        val body = context.context.receive<Map<String, Any?>>()
        // Only account is required: if it is missing or null, UseCaseException is thrown before
        // the use case runs, while password and name may stay null.
        val account = body["account"]?.toString() ?: throw UseCaseException("账户为空")
        val password = body["password"]?.toString()
        val name :String? = body["name"]?.toString()

        // The authenticated caller's principal name is passed in as adminAccount.
        context.context.respond(
            routing.loginAndRegisterUseCase.registerAccountByAdmin(
            adminAccount = id,
            account = account,
            name = name,
            password = password, RegisterRemoteDataBlock(routing, name, account)))
    }

}
