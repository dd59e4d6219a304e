/*
 * Handles an avatar upload from an authenticated user. It reads the multipart body until it finds
 * a part named avatar, then passes either the part's text value or its file stream and subtype to
 * updateAvatar, and returns the resulting value as a success.
 */
package com.telvevel.server_base.server.http.routing

import com.telvevel.protocol.model.RemoteData

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.authentication
import io.ktor.http.content.PartData
import io.ktor.http.content.streamProvider
import io.ktor.request.receiveMultipart
import io.ktor.response.respond
import io.ktor.util.pipeline.PipelineContext

internal class AvatarUploadRoute(private val routing: MainRouting) {

    suspend fun PipelineContext<Unit, ApplicationCall>.handle(unit: Unit) {
        val principal = call.authentication.principal as? UserIdPrincipal
        // If there is no principal, or it is not a UserIdPrincipal, the user id is empty and the
        // request still goes on.
        val userId = principal?.name ?: ""
        // 获取请求内容
        val multipart = call.receiveMultipart()
        var part = multipart.readPart()
        //检查 part 取回正确的 头像信息
        while (part != null) {
            // Only the first part named avatar is used, and no parts after it are read.
            if (part.name == "avatar") break
            part = multipart.readPart()
        }
        // 没有匹配到任何资源
        if (part == null) {
            call.respond(RemoteData.failedWithNothing(msg = "无头像参数"))
            return
        }
        // 验证头像文件类型
        val avatarUrl = when (part) {
            // 传递的是图像的 文本格式
            is PartData.FormItem -> {
                val imageStr = part.value
                routing.updateUserInfoUseCase.updateAvatar(userId, imageStr)
            }
            // 传递的是文件格式
            is PartData.FileItem -> {
                // The subtype is png for image/png, or null when the part has no content type.
                routing.updateUserInfoUseCase.updateAvatar(userId, part.contentType?.contentSubtype, part.streamProvider.invoke())
            }
            else -> {
                call.respond(RemoteData.failedWithNothing(msg = "参数类型不正确"))
                return
            }
        }
        // 返回
        call.respond(RemoteData.success(avatarUrl))
    }

}
