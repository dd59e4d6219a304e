package com.telvevel.server_base.domain.user_case.remote

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.telvevel.protocol.model.StoreUser
import com.telvevel.protocol.model.response.SmsParam
import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.user_case.device.GetDeviceInfoUseCase
import com.telvevel.server_base.domain.user_case.location.LocationUseCase
import com.telvevel.server_base.domain.user_case.user.GetUserStoreUseCase
import com.telvevel.server_base.server.port.PortDispatcher
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.writeFully

/** The cloud's base address: the system property "nas.cloud.url", else this machine. */
internal val cloudUrl: String get() = System.getProperty("nas.cloud.url") ?: "http://127.0.0.1:8090"

internal fun Context.cloudSp(): SharedPreferences = getSharedPreferences("app", Context.MODE_PRIVATE)

/** Posts a JSON body to the cloud and returns the data of its envelope; a refusal throws. */
internal suspend fun HttpClient.cloudPost(path: String, body: Any, token: String? = null): JsonElement? {
    val response = post<RemoteServerData<JsonElement?>>(cloudUrl + path) {
        contentType(ContentType.Application.Json)
        token?.let { header(HttpHeaders.Authorization, "Bearer $it") }
        this.body = body
    }
    if (response.code != 200) throw UseCaseException(response.message)
    return response.data
}

/**
 * The device's calls to the maker's cloud: SMS codes, the captcha and group QR images, and the
 * device's registration (remote id and token, kept in the "app" preferences) and info upload.
 */
class RemoteServerUseCase(
    private val context: Context,
    private val client: HttpClient,
    private val getUserStoreUseCase: GetUserStoreUseCase,
    private val getDeviceInfoUseCase: GetDeviceInfoUseCase,
    private val locationUseCase: LocationUseCase,
    private val portDispatcher: PortDispatcher,
    private val reportUseCase: ReportUseCase,
    private val gson: Gson
) {

    suspend fun sendSmsCode(param: SmsParam) {
        client.cloudPost("/sms/send", param)
    }

    /** Throws UseCaseException when the code is wrong or expired. */
    suspend fun verifyPhoneWithCode(phone: String?, code: String?) {
        client.cloudPost("/sms/verify", mapOf("phone" to phone, "code" to code))
    }

    suspend fun clearSmsCode(phone: String?) {
        client.cloudPost("/sms/clear", mapOf("phone" to phone))
    }

    suspend fun getVerifyImg(key: String, channel: ByteWriteChannel) {
        channel.writeFully(client.get<ByteArray>("$cloudUrl/captcha") { parameter("key", key) })
    }

    suspend fun getWechatGroupQrcode(channel: ByteWriteChannel) {
        channel.writeFully(client.get<ByteArray>("$cloudUrl/group/qrcode"))
    }

    suspend fun uploadDeviceInfo(force: Boolean, user: StoreUser) = uploadDeviceInfo(force, arrayOf(user))

    /**
     * Registers the device when it has no token yet (or when forced), then uploads its info with
     * the given users and the stored ones, and the file reports.
     */
    suspend fun uploadDeviceInfo(force: Boolean = false, users: Array<StoreUser> = emptyArray()) {
        val sp = context.cloudSp()
        if (force || sp.getString(KEY_DEVICE_REMOTE_TOKEN, "").isNullOrEmpty()) {
            val remote = client.cloudPost("/device/register", mapOf("identify" to portDispatcher.deviceIdentity))?.asJsonObject
            sp.edit(commit = true) {
                putString(KEY_DEVICE_REMOTE_ID, remote?.get("remote_id")?.asString)
                putString(KEY_DEVICE_REMOTE_TOKEN, remote?.get("token")?.asString)
            }
        }
        val stored = getUserStoreUseCase.responseAllStoreUser().filter { s -> users.none { it.account == s.account } }
        val body = mapOf(
            "device" to getDeviceInfoUseCase(),
            "users" to users.toList() + stored,
            "location" to locationUseCase.currentLocationInfo
        )
        client.cloudPost("/device/info", body, sp.getString(KEY_DEVICE_REMOTE_TOKEN, null))
        reportUseCase()
    }

    companion object {
        const val KEY_DEVICE_REMOTE_ID = "KEY_DEVICE_REMOTE_ID"
        const val KEY_DEVICE_REMOTE_TOKEN = "KEY_DEVICE_REMOTE_TOKEN"
    }
}
