/*
 * Exercises the HTTP API end to end. Each test instance builds the repositories, use cases,
 * MainRouting and HttpServer on one database. It starts the server on a free loopback port in init
 * and calls it with OkHttp. The cloud is a CloudStandIn shared by the whole class, from which
 * smsCode reads captcha answers and sent SMS codes. login creates the admin on first use and
 * returns a JWT, which later calls send as a Bearer header. put writes PNG files directly through
 * WriteFileUseCase. Assertions check both the HTTP status and the code and msg fields of the JSON
 * body.
 */
package com.telvevel.server_base.server.http

import android.app.Application
import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telvevel.cloud.CloudStandIn
import com.telvevel.server_base.data.repository.*
import com.telvevel.server_base.di.AppComponentModule
import com.telvevel.server_base.domain.user_case.grantAllFilesAccess
import com.telvevel.server_base.domain.user_case.album.*
import com.telvevel.server_base.domain.user_case.brower.GetMediaListUseCase
import com.telvevel.server_base.domain.user_case.client.GetClientAppUseCase
import com.telvevel.server_base.domain.user_case.device.*
import com.telvevel.server_base.domain.user_case.file.*
import com.telvevel.server_base.domain.user_case.file.entity.GetFileEntityUseCase
import com.telvevel.server_base.domain.user_case.file.media.*
import com.telvevel.server_base.domain.user_case.file.operation.*
import com.telvevel.server_base.domain.user_case.file.permission.*
import com.telvevel.server_base.domain.user_case.location.*
import com.telvevel.server_base.domain.user_case.remote.*
import com.telvevel.server_base.domain.user_case.user.*
import com.telvevel.server_base.server.PathsManager
import com.telvevel.server_base.server.http.routing.MainRouting
import com.telvevel.server_base.server.http.websocket.WebSocket
import com.telvevel.server_base.server.port.PortDispatcher
import com.telvevel.server_base.server.webDav.handle.*
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.ServerSocket
import java.util.Base64
import javax.imageio.ImageIO
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The HTTP API through HttpServer and the real MainRouting, built as app/di/AppComponent builds them, on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpServerTest {
    companion object {
        /**
         * Binding port 0 and closing it yields a port number that is free at that moment.
         */
        private fun freePort() = ServerSocket(0).use { it.localPort }
        /**
         * Started once when the class loads and shared by every test. Each test's init points
         * nas.cloud.url at its port.
         */
        private val cloud = CloudStandIn(freePort()).start()

        @AfterClass @JvmStatic fun stopCloud() = cloud.stop()
    }

    private val context: Application = RuntimeEnvironment.getApplication()
    private val sp = context.getSharedPreferences("app", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val module = AppComponentModule()
    private val db = module.provideDatabase(context)
    private val userRepo = UserRepositoryImpl(db)
    private val fileRepo = FileRepositoryImpl(db)
    private val albumRepo = AlbumRepositoryImpl(db)
    private val mediaRepo = MediaRepositoryImpl(db)
    /**
     * Helpers declared as functions build a new use case on each call. The val fields are single
     * instances shared across the graph.
     */
    private fun shareRoot() = GetShareRootUseCase(context, sp)
    private val ports = PortDispatcher(GetDeviceIdentityUseCase(sp, shareRoot(), gson), sp)
    private fun userStore() = GetUserStoreUseCase(userRepo, UserStoreRepositoryImpl(db), ports, shareRoot())
    private fun deviceInfo() = GetDeviceInfoUseCase(context, ports, GetAdminUserUseCase(userRepo), sp)
    /**
     * The same status instance goes to the login use case, the routing and the WebSocket. That is
     * why logins, logouts and heartbeats made over HTTP show up in status.onLineUser.
     */
    private val status = UserStatusManager(userStore(), shareRoot())
    private val paths = PathsManager(shareRoot(), userStore(), GetAuthUseCase(AuthRepositoryImpl(db)))
    private val client = module.provideHttpClient(gson)
    private val jwt = module.provideJwt(context, sp, gson)
    private val remote = RemoteServerUseCase(context, client, userStore(), deviceInfo(), LocationUseCase(client, gson), ports,
        ReportUseCase(context, fileRepo, client, ports, gson), gson)
    private fun permission() = FilePermissionUseCase(context, paths, shareRoot())
    private fun filePath() = GetFilePathUseCase(shareRoot())
    private fun entity() = GetFileEntityUseCase(fileRepo, ports)
    private fun mkdir() = MkdirUseCase(permission(), filePath(), fileRepo)
    private fun move() = MoveFileUseCase(permission(), mkdir(), fileRepo)
    private fun delete() = DeleteFileUseCase(permission(), fileRepo, albumRepo)
    private fun mediaInfo() = LoadMediaInfoUseCase(GetLocationInfoUseCase(context))
    /**
     * write is used by the WebDAV handler in the routing, and also directly by put to create files
     * without HTTP.
     */
    private val write = WriteFileUseCase(context, shareRoot(), permission(), filePath(), entity(), CreateThumbnailUseCase(shareRoot(), CompressImageUseCase()),
        mediaInfo(), AutoClassifyAlbumUseCase(albumRepo), mkdir(), albumRepo, fileRepo)
    private val server = HttpServer(ports, MainRouting(
        LoginAndRegisterUseCase(LoginUseCase(userRepo, jwt), RegisterUseCase(userRepo), userRepo, deviceInfo(), InitUserStoreUseCase(mkdir(), albumRepo), userStore(), paths, status),
        deviceInfo(), GetMediaListUseCase(entity(), mediaRepo),
        WebDavHandler(delete(), write, move(), mkdir(), ReadFileUseCase(permission(), filePath(), fileRepo, shareRoot()), PropFindUseCase(permission(), fileRepo), gson, remote),
        userStore(), UpdatePasswordUseCase(userRepo),
        UpdateUserInfoUseCase(userRepo, shareRoot(), CompressImageUseCase(), ports, fileRepo, mediaInfo(), filePath()),
        GetAlbumUseCase(albumRepo, fileRepo, mediaRepo, entity(), userStore()), PostAlbumUseCase(userStore(), albumRepo), DeleteAlbumUseCase(albumRepo),
        AddRemoteFileToAlbumUseCase(permission(), albumRepo, fileRepo), RemoveRemoteFileFromAlbumUseCase(permission(), albumRepo),
        GetClientAppUseCase(context), remote, delete(), move(), status
    ), WebSocket(status), gson, jwt)

    private val http = OkHttpClient()
    val port: Int

    init {
        System.setProperty("nas.cloud.url", "http://127.0.0.1:${cloud.port}")
        System.setProperty("nas.server.host", "127.0.0.1")
        grantAllFilesAccess()
        // Presets the http_port state to a free port before start. port is then read back from the
        // dispatcher after startService rather than taken from the preset value.
        ports.getUsedPortState("http_port").value = freePort()
        server.startService()
        port = ports.getUsedPort("http_port")
        // Polls GET / up to 100 times, 100 ms apart, until the server answers. Any exception
        // counts as not up yet.
        val up = (1..100).any { Thread.sleep(100); runCatching { call("GET", "/") }.isSuccess }
        assertTrue("server up", up)
    }

    @After
    fun stop() {
        thread { server.stopService() } // its 5 s grace period runs beside the next test
        db.close()
    }

    /**
     * status is the HTTP status and code is the body's own code field. The two can differ, as
     * errorPaths shows with a 200 status that carries code 201. json parses the bytes again on
     * every access.
     */
    class Answer(val status: Int, val bytes: ByteArray) {
        val json: JsonObject get() = Gson().fromJson(String(bytes), JsonObject::class.java)
        val code get() = json["code"].asInt
        val msg: String get() = json["msg"].asString
        val data get() = json["data"]
    }

    private fun call(method: String, path: String, body: Any? = null, token: String? = null): Answer {
        // A POST with no body still sends an empty one, because OkHttp requires a body for POST,
        // while GET gets none. A RequestBody such as a multipart form goes as it is, and anything
        // else is sent as Gson JSON.
        val content = when (body) {
            null -> if (method == "POST") RequestBody.create(null, ByteArray(0)) else null
            is RequestBody -> body
            else -> RequestBody.create(MediaType.parse("application/json"), gson.toJson(body))
        }
        val request = Request.Builder().url("http://127.0.0.1:$port$path").method(method, content)
        token?.let { request.header("Authorization", "Bearer $it") }
        // use closes the response after its body bytes have been read into the Answer.
        return http.newCall(request.build()).execute().use { Answer(it.code(), it.body()!!.bytes()) }
    }

    /** The SMS code the cloud sends to the phone, asked for with the captcha that /verify_pic shows. */
    private fun smsCode(phone: String): String {
        val picture = call("GET", "/verify_pic?key=k$phone")
        assertArrayEquals(PNG, picture.bytes.copyOf(4))
        val sent = call("POST", "/send_sms_code", mapOf("key" to "k$phone", "phone" to phone, "tn_r" to cloud.captchas["k$phone"]))
        assertEquals(200, sent.code)
        return Regex("\\d{6}").find(cloud.outbox[phone]!!)!!.value
    }

    /** The first login makes the admin "admin" (with an SMS code); later ones just sign in. */
    fun login(user: String = "admin", password: String = "Secret1"): String {
        val phone = "13800000000"
        // An SMS code is needed only while no user exists. Later logins send a null code.
        val code = if (runBlocking { userRepo.getUserCount() } == 0) smsCode(phone) else null
        val answer = call("POST", "/login", mapOf("user" to user, "password" to password, "phone" to phone, "code" to code))
        assertEquals(answer.msg, 200, answer.code)
        return answer.data.asJsonObject["token"].asString
    }

    /**
     * A black RGB PNG that is width pixels wide and 10 high. Different widths give different file
     * contents.
     */
    private fun png(width: Int): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    /**
     * Writes the image as admin straight through WriteFileUseCase, with time as the local creation
     * time that the media grouping below depends on.
     */
    private fun put(path: String, width: Int, time: Long = 1_704_153_600_000L) = runBlocking {
        val image = png(width)
        write("admin", path, localCreateTime = time) { writeBytes(image) }
    }

    @Test
    fun rootAnswers() {
        assertEquals("mobile nas", call("GET", "/").data.asString)
    }

    @Test
    fun deviceInfoNamesTheAdminAfterTheFirstLogin() {
        // Before any login there is no admin, so the device info has no admin field.
        assertTrue(call("GET", "/device/info").data.asJsonObject["admin"] == null)
        login()
        assertEquals("admin", call("GET", "/device/info").data.asJsonObject["admin"].asString)
    }

    @Test
    fun firstLoginMakesTheAdminAndReturnsAToken() {
        val phone = "13800000000"
        // The wrong code is tried before smsCode runs, while no user exists yet.
        assertEquals("验证码错误", call("POST", "/login", mapOf("user" to "admin", "password" to "Secret1", "phone" to phone, "code" to "000000")).msg)
        val answer = call("POST", "/login", mapOf("user" to "admin", "password" to "Secret1", "phone" to phone, "code" to smsCode(phone)))
        assertTrue(answer.data.asJsonObject["isAdmin"].asBoolean)
        val token = answer.data.asJsonObject["token"].asString
        // A JWT has three dot-separated parts, and its base64url payload must not contain the
        // password.
        assertEquals(3, token.split(".").size)
        assertFalse(String(Base64.getUrlDecoder().decode(token.split(".")[1])).contains("Secret1"))
        // a user keeps at most his newest sessions: after six more logins the first token is refused
        repeat(6) { login() }
        assertEquals("未登录", call("GET", "/user/info", token = token).msg)
        val remoteId = sp.getString(RemoteServerUseCase.KEY_DEVICE_REMOTE_ID, null)
        assertEquals(setOf("admin"), cloud.devices.values.single { it.remoteId == remoteId }.users.keys)
    }

    @Test
    fun tokenReachesTheUserRoutes() {
        val token = login()
        assertEquals("admin", call("GET", "/user/info", token = token).data.asJsonObject["account"].asString)
        call("POST", "/user/info", mapOf("name" to "Boss"), token)
        assertEquals("Boss", call("GET", "/user/info", token = token).data.asJsonObject["name"].asString)
        assertEquals(200, call("POST", "/user", mapOf("account" to "bob", "password" to "Pw1", "name" to "Bob"), token).code)
        assertEquals(listOf("admin", "bob"), call("GET", "/member", token = token).data.asJsonArray.map { it.asJsonObject["account"].asString })
        assertEquals("密码错误", call("POST", "/user/pwd", mapOf("old_pwd" to "wrong", "new_pwd" to "Secret2"), token).msg)
        assertEquals(200, call("POST", "/user/pwd", mapOf("old_pwd" to "Secret1", "new_pwd" to "Secret2"), token).code)
        // login asserts code 200, so the changed password must be the one that is accepted now.
        login(password = "Secret2")
        val bob = login("bob", "Pw1")
        fun online() = status.onLineUser.value.any { it.account == "bob" }
        // Logout drops bob from onLineUser. A heartbeat with the same token puts him back, so the
        // token still works after logout.
        assertEquals(200, call("POST", "/logout", token = bob).code)
        assertFalse(online())
        assertEquals(200, call("POST", "/heart", token = bob).code)
        assertTrue(online())
        // bob is not an admin, so his request to create a user is refused.
        assertEquals("只有管理员才能注册成员账户", call("POST", "/user", mapOf("account" to "eve", "password" to "x"), bob).msg)
    }

    @Test
    fun avatarUpload() {
        val token = login()
        // The form part must be named avatar.
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("avatar", "me.png", RequestBody.create(MediaType.parse("image/png"), png(20))).build()
        val url = call("POST", "/user/avatar", form, token).msg // success(String) takes the URL as its message
        assertTrue(url, url.contains("/dav/") && url.contains("avatar_admin.png"))
        assertTrue(call("GET", "/user/info", token = token).data.asJsonObject["avatar"].asString.contains("avatar_admin.png"))
    }

    @Test
    fun albumListInfoAndDelete() {
        val token = login()
        val created = call("POST", "/user/album/info", mapOf("space" to "share_admin", "name" to "Trip"), token).data.asJsonObject
        fun names() = call("GET", "/user/album/list?space=share_admin", token = token).data.asJsonArray.map { it.asJsonObject["name"].asString }
        assertTrue(names().contains("Trip"))
        // Sending an id updates that album instead of creating another one.
        call("POST", "/user/album/info", mapOf("id" to created["id"].asLong, "space" to "share_admin", "name" to "Trip2"), token)
        assertTrue(names().contains("Trip2"))
        assertEquals(200, call("POST", "/user/album/delete", mapOf("id" to created["id"].asLong), token).code)
        assertFalse(names().contains("Trip2"))
    }

    @Test
    fun mediaUploadToAnAlbumAndDelete() {
        val token = login()
        put("/share_admin/a.png", 10)
        put("/share_admin/b.png", 11)
        val album = call("POST", "/user/album/info", mapOf("space" to "share_admin", "name" to "Trip"), token).data.asJsonObject["id"].asLong
        val paths = listOf("/share_admin/a.png", "/share_admin/b.png")
        // data is the number of album entries changed: both paths are added, then one is removed.
        assertEquals(2, call("POST", "/user/media/upload", mapOf("album_id" to album, "file_path" to paths), token).data.asInt)
        assertEquals(1, call("POST", "/user/media/delete", mapOf("album_id" to album, "file_path" to paths.take(1)), token).data.asInt)
        assertEquals(listOf("/share_admin/b.png"), runBlocking { albumRepo.getAlbumRef(album).map { it.catalogPath } })
        // Without album_id the delete removes the file itself, so its catalog entry is gone.
        assertEquals(200, call("POST", "/user/media/delete", mapOf("file_path" to paths.take(1)), token).code)
        assertNull(runBlocking { fileRepo.getFileCatalogByPath("/share_admin/a.png") })
    }

    @Test
    fun mediaListGroupedAndPaged() {
        val token = login()
        // The second and third times are 3,600,000 ms, one hour, apart. The first is 2,678,400,000
        // ms, 31 days, before the second. The files get widths 10 to 12.
        listOf(1_704_153_600_000L, 1_706_832_000_000L, 1_706_835_600_000L).forEachIndexed { i, time -> put("/share_admin/$i.png", 10 + i, time) }
        val months = call("GET", "/user/media?space=share_admin&group_type=2", token = token).data.asJsonArray
        // group_type=2 groups the files by month, newest first: two files in month 2 and one in
        // month 1.
        assertEquals(listOf(2 to 2, 1 to 1), months.map { it.asJsonObject.let { g -> g["month"].asInt to g["count"].asInt } })
        // Pages are zero-based. With page_size 2, the three files fill pages 0, 1 and 2 with 2, 1
        // and 0 items.
        val pages = (0..2).map { call("GET", "/user/media?space=share_admin&page=$it&page_size=2", token = token).data.asJsonArray.size() }
        assertEquals(listOf(2, 1, 0), pages)
    }

    @Test
    fun filePathMovesFiles() {
        val token = login()
        put("/share_admin/a.png", 10)
        // The target directory does not exist yet, and the move must still succeed and update the
        // file catalog.
        val moved = call("POST", "/file/path", mapOf("target" to "/share_admin/dir", "file_path" to listOf("/share_admin/a.png")), token)
        assertEquals(moved.msg, 200, moved.code)
        runBlocking {
            assertNull(fileRepo.getFileCatalogByPath("/share_admin/a.png"))
            assertNotNull(fileRepo.getFileCatalogByPath("/share_admin/dir/a.png"))
        }
    }

    @Test
    fun clientApp() {
        // The route must serve the bundled APK asset byte for byte.
        val apk = context.assets.open("app_client-release.apk").readBytes()
        assertArrayEquals(apk, call("GET", "/client_app").bytes)
    }

    @Test
    fun cloudRoutes() {
        val token = login()
        assertArrayEquals(PNG, call("GET", "/wechat_group_qrcode_img").bytes.copyOf(4))
        // Without a key the captcha route answers with an error message instead of an image, and
        // an unknown key makes the send fail.
        assertEquals("key不能为空", call("GET", "/verify_pic").msg)
        assertEquals("图形验证码错误", call("POST", "/send_sms_code", mapOf("key" to "none", "phone" to "1", "tn_r" to 1)).msg)
        val phone = "13900000000"
        val code = smsCode(phone)
        assertEquals("验证码错误", call("POST", "/verify_sms_code", mapOf("phone" to phone, "code" to "000000")).msg)
        assertEquals(200, call("POST", "/verify_sms_code", mapOf("phone" to phone, "code" to code)).code)
        // login sent 13800000000 when it created the admin, and binding that number again is
        // refused. The fresh phone binds with the same code that verify_sms_code already accepted.
        assertEquals("该手机号已被绑定", call("POST", "/user/bind_phone", mapOf("phone" to "13800000000", "code" to code), token).msg)
        assertEquals(200, call("POST", "/user/bind_phone", mapOf("phone" to phone, "code" to code), token).code)
        assertEquals(phone, call("GET", "/user/info", token = token).data.asJsonObject["phone"].asString)
    }

    @Test
    fun errorPaths() {
        // A missing token and a malformed token get the same 401 status with body code 201.
        for (token in listOf(null, "not.a.token")) {
            val answer = call("GET", "/user/info", token = token)
            assertEquals(401, answer.status)
            assertEquals(201 to "未登录", answer.code to answer.msg)
        }
        val wrong = call("POST", "/login", mapOf("user" to "admin"))
        // A missing password gives a normal 200 response whose body code 201 carries the error.
        assertEquals(Triple(200, 201, "密码不能为空"), Triple(wrong.status, wrong.code, wrong.msg))
        val noTarget = call("POST", "/file/path", mapOf("file_path" to listOf("/share_admin/a.png")), login())
        // A move without a target answers with status 202 and its own code 20002.
        assertEquals(Triple(202, 20002, "目标文件夹不存在"), Triple(noTarget.status, noTarget.code, noTarget.msg))
        val lost = call("GET", "/nowhere")
        assertEquals(404 to 404, lost.status to lost.code)
    }
}

/**
 * The first four bytes of the PNG file signature, compared with the start of image responses.
 */
private val PNG = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())
