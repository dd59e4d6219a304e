/*
 * Registers the server's HTTP endpoints on a Ktor Routing and holds the use-case objects their
 * handlers need. The handlers are defined elsewhere as functions or small route classes that
 * receive this MainRouting instance and read the use cases from its properties. So the class is
 * built once with every dependency and then invoked on the application's Routing. Routes added
 * before the authenticate block are open, while everything inside it, the WebDAV routes included,
 * needs an authenticated principal. Login also creates the device admin on first use.
 */
package com.telvevel.server_base.server.http.routing

import com.telvevel.protocol.model.RemoteData
import com.telvevel.protocol.model.StoreUser
import com.telvevel.protocol.model.response.LoginParam
import com.telvevel.protocol.model.response.SmsParam
import com.telvevel.protocol.model.response.SmsVerifyParam
import com.telvevel.server_base.domain.user_case.album.AddRemoteFileToAlbumUseCase
import com.telvevel.server_base.domain.user_case.album.DeleteAlbumUseCase
import com.telvevel.server_base.domain.user_case.album.GetAlbumUseCase
import com.telvevel.server_base.domain.user_case.album.PostAlbumUseCase
import com.telvevel.server_base.domain.user_case.album.RemoveRemoteFileFromAlbumUseCase
import com.telvevel.server_base.domain.user_case.brower.GetMediaListUseCase
import com.telvevel.server_base.domain.user_case.client.GetClientAppUseCase
import com.telvevel.server_base.domain.user_case.device.GetDeviceInfoUseCase
import com.telvevel.server_base.domain.user_case.file.operation.DeleteFileUseCase
import com.telvevel.server_base.domain.user_case.file.operation.MoveFileUseCase
import com.telvevel.server_base.domain.user_case.remote.RemoteServerUseCase
import com.telvevel.server_base.domain.user_case.user.GetUserStoreUseCase
import com.telvevel.server_base.domain.user_case.user.LoginAndRegisterUseCase
import com.telvevel.server_base.domain.user_case.user.UpdatePasswordUseCase
import com.telvevel.server_base.domain.user_case.user.UpdateUserInfoUseCase
import com.telvevel.server_base.domain.user_case.user.UserStatusManager
import com.telvevel.server_base.server.webDav.handle.WebDavHandler
import com.telvevel.server_base.server.webDav.webdav
import io.ktor.application.call
import io.ktor.auth.authenticate
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.request.receive
import io.ktor.response.respond
import io.ktor.response.respondBytesWriter
import io.ktor.routing.Routing
import io.ktor.routing.get
import io.ktor.routing.post

/**
 * Every property is public so that route handlers outside this class can reach the use cases
 * through the MainRouting reference they are passed.
 */
class MainRouting constructor(
    val loginAndRegisterUseCase: LoginAndRegisterUseCase,
    val getDeviceInfoUseCase: GetDeviceInfoUseCase,
    val getMediaListUseCase: GetMediaListUseCase,
    val webDavHandler: WebDavHandler,
    val getUserStoreUseCase: GetUserStoreUseCase,
    val updatePasswordUseCase: UpdatePasswordUseCase,
    val updateUserInfoUseCase: UpdateUserInfoUseCase,
    val getAlbumUseCase: GetAlbumUseCase,
    val postAlbumUseCase: PostAlbumUseCase,
    val deleteAlbumUseCase: DeleteAlbumUseCase,
    val uploadFileToAlbumUseCase: AddRemoteFileToAlbumUseCase,
    val removeRemoteFileFromAlbumUseCase: RemoveRemoteFileFromAlbumUseCase,
    val getClientAppUseCase: GetClientAppUseCase,
    val remoteServer: RemoteServerUseCase,
    val deleteFileUseCase: DeleteFileUseCase,
    val moveFileUseCase: MoveFileUseCase,
    val userStatusManager: UserStatusManager
) {

    /**
     * As an operator it is called as mainRouting(routing); it only adds routes and returns the
     * same Routing instance it was given.
     */
    operator fun invoke(routing: Routing): Routing {
        routing.get("/") { mobileNasRoute() }

        routing.get("/client_app") { call.respondBytesWriter(contentType = ContentType("application", "vnd.android.package-archive"), status = HttpStatusCode.OK) { writeClientApp(this@MainRouting) } }

        routing.get("/wechat_group_qrcode_img") { call.respondBytesWriter(contentType = ContentType.Image.PNG, status = HttpStatusCode.OK) { writeWechatGroupQrcode(this@MainRouting) } }

        routing.post("/login") {
            val data = call.receive<LoginParam>()

            // The return value is ignored, so this call can affect the request only through side
            // effects or by throwing.
            loginAndRegisterUseCase.verifyParam(data)

            val deviceInfo = getDeviceInfoUseCase()

            // No admin yet: the first user to log in becomes the admin
            if (deviceInfo.admin.isNullOrEmpty()) {
                // data.user must be non-null on this path, because the !! throws a
                // NullPointerException otherwise.
                val admin = StoreUser(phone = data.phone, account = data.user!!, isAdmin = true)

                // These three steps run in order, so if code verification throws, the code is not
                // cleared and no device info is uploaded.
                remoteServer.verifyPhoneWithCode(data.phone, data.code)
                remoteServer.clearSmsCode(data.phone)
                remoteServer.uploadDeviceInfo(false, admin)
            }

            //通过验证
            call.respond(loginAndRegisterUseCase(data))
        }

        routing.get("/verify_pic") {
            val picId = call.parameters["key"]

            // A missing key gets a failure body sent by respond with the default 200 status, and
            // return@get skips the image stream.
            if (picId == null) {
                call.respond(RemoteData.failedWithNothing(msg = "key不能为空"))
                return@get
            }

            call.respondBytesWriter(contentType = ContentType.Image.PNG, status = HttpStatusCode.OK) { writeVerifyImg(this@MainRouting, picId) }
        }

        routing.post("/verify_sms_code") {
            val data = call.receive<SmsVerifyParam>()

            // Unlike /send_sms_code there is no try/catch here, so a verification failure
            // propagates as an exception to Ktor's pipeline instead of becoming a RemoteData
            // failure.
            remoteServer.verifyPhoneWithCode(data.phone, data.code)

            call.respond(RemoteData.success())
        }

        routing.post("/send_sms_code") {
            val data = call.receive<SmsParam>()

            try {
                remoteServer.sendSmsCode(data)

                call.respond(RemoteData.success())
            } catch (e: Exception) {
                // Any exception becomes a RemoteData failure with code 201, using the exception
                // message or the fallback text when the message is null.
                call.respond(RemoteData.failedWithNothing(code = 201, msg = e.message ?: "发送失败"))
            }

        }

        routing.get("/device/info") {
            call.respond(RemoteData.success(getDeviceInfoUseCase()))
        }
        // authenticate with no name uses the default authentication provider, and every route in
        // this block is reached only after that provider accepts the request.
        routing.authenticate {
            post("/heart") { onlineHeart(this@MainRouting) }
            post("/logout") { logoutUser(this@MainRouting) }
            // A new route object is created on each request and invoked with the pipeline context
            // and the request subject.
            post("/user") { RegisterAccountRoute(this@MainRouting)(this, it) }
            get("/user/info") { StoreUserRoute(this@MainRouting)(this, it) }
            post("/user/info") { UpdateUserInfoRoute(this@MainRouting)(this, it) }
            post("/user/bind_phone") { with(RebindPhoneRoute(this@MainRouting)) { handle(it) } }
            post("/user/avatar") { with(AvatarUploadRoute(this@MainRouting)) { handle(it) } }
            post("/user/pwd") { updatePassword(this@MainRouting) }

            get("/member") { getUserStore(this@MainRouting) }
            post("/file/path") { moveFiles(this@MainRouting) }
            get("/user/album/list") { AlbumListHandler(this@MainRouting).handle(this) }
            post("/user/album/info") { PostAlbumHandler(this@MainRouting).handle(this) }
            post("/user/album/delete") { DeleteAlbumHandler(this@MainRouting).handle(this) }
            post("/user/media/upload") { AddFileToAlbumHandler(this@MainRouting).handle(this) }
            post("/user/media/delete") { removeRemoteFileOrDelete(this@MainRouting) }
            get("/user/media") { getMediaList(this@MainRouting) }
            get("/file/record") { rebuildDatabase() }
            // All WebDAV requests are served through the single webDavHandler passed to the
            // constructor.
            webdav(webDavHandler)
        }
        return routing
    }
}
