/*
 * Rebinds the caller's phone number. It rejects a phone already held by a stored user, verifies
 * the phone and code remotely, clears the SMS code and reports device info. Then it saves the new
 * phone and returns success.
 */
package com.telvevel.server_base.server.http.routing

import com.telvevel.protocol.model.RemoteData
import com.telvevel.server_base.domain.model.UseCaseException

import timber.log.Timber

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.authentication
import io.ktor.request.receive
import io.ktor.response.respond
import io.ktor.util.pipeline.PipelineContext

internal class RebindPhoneRoute(private val routing: MainRouting) {

    suspend fun PipelineContext<Unit, ApplicationCall>.handle(unit: Unit) {
        val principal = call.authentication.principal as? UserIdPrincipal
        val userId = principal?.name ?: ""
        // 获取请求内容
        val data = call.receive<Map<String, Any?>>()
        // Values become text through toString, and a missing key leaves phone or code null.
        val phone = data["phone"]?.toString()
        val code = data["code"]?.toString()
        // 检查手机号是否已经被绑定
        val userStores = routing.getUserStoreUseCase.getAllUserStore()
        // A null phone matches any stored user whose phone is also null, and the exception skips
        // every later step.
        if (userStores.orEmpty().any { it.user.phone == phone })
            throw UseCaseException("该手机号已被绑定")
        // 验证手机号和验证码
        routing.remoteServer.verifyPhoneWithCode(phone, code)
        // 删除短信验证码
        routing.remoteServer.clearSmsCode(phone)
        // 上报手机号绑定信息
        try {
            // A failed report is only logged, so the phone update still runs.
            routing.remoteServer.uploadDeviceInfo()
        } catch (e: Exception) {
            Timber.tag("Routing_UseCase").e(e, "绑定手机号->上报失败")
        }
        // 更新用户手机号信息
        routing.updateUserInfoUseCase(userId, phone = phone)
        // 返回
        call.respond(RemoteData.success())
    }

}
