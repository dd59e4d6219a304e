package com.telvevel.server_base.server.http.routing

import io.ktor.application.ApplicationCall
import io.ktor.util.pipeline.PipelineContext

/**
 * 重建数据库（尚未实现）
 */
internal suspend fun PipelineContext<Unit, ApplicationCall>.rebuildDatabase(
): Unit = TODO("数据库重构")
