package com.telvevel.server_base.server.webDav.handle

import com.telvevel.server_base.domain.repository.FileRepository
import com.telvevel.server_base.domain.user_case.file.permission.FilePermissionUseCase
import io.ktor.application.ApplicationCall
import io.ktor.util.pipeline.PipelineContext

/**
 * PROPFIND on a WebDAV path: reads Depth and answers 207 multistatus with the catalog entries the
 * user may read. Only its signature is here yet, so that WebDavHandler (and the HTTP API that
 * mounts it) compiles; the WebDAV part writes the body.
 */
class PropFindUseCase(
    private val filePermissionUseCase: FilePermissionUseCase,
    private val fileRepository: FileRepository
) {
    suspend operator fun invoke(context: PipelineContext<Unit, ApplicationCall>, path: String, user: String): Unit =
        TODO("PROPFIND")
}
