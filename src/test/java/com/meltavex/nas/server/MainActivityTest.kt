/*
 * Runs each of the app's jobs end to end through NasApp: first naming of the space, the main
 * screen, HTTP login against the app's own server, renaming, id generation, the QR hint, the help
 * menu, saving the group QR code, the settings pages and the no-network dialog. startAtMain saves
 * a name and init_flag before start, so the app skips naming. It then waits for the main title,
 * for the agreement to be accepted and, by default, for the servers to come up. Every test keeps
 * its app in nas so that @After stops it, and a test that changes a system property relies on
 * @After to clear it.
 */
package com.meltavex.nas.server

import android.content.ContentUris
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.WebView
import androidx.core.content.edit
import androidx.core.view.allViews
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.telvevel.cloud.CloudStandIn
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The app's jobs, each through MainActivity as the start command runs it (NasApp). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    /**
     * This is the same "app" preferences file the app reads, so writes here before start() decide
     * whether it counts as a first or a later start.
     */
    private val sp = RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE)
    private var nas: NasApp? = null
    @get:Rule
    val test = TestName()
    // The last picture of each test, when asked (-Dnas.shots=folder).
    private val shot get() = System.getProperty("nas.shots")?.let { File(it, "${test.methodName}.png") }

    @After
    fun stop() {
        // NasApp.start only fills properties that are still null, so a leftover empty ping address
        // would carry into the next test unless it is cleared here.
        nas?.stop()
        System.clearProperty("nas.ping.address")
    }

    /** A later start: the space was named before. Unless [serversOn] is false, it waits for the servers to start. */
    private fun startAtMain(cloud: CloudStandIn? = CloudStandIn(freePort()), serversOn: Boolean = true): NasApp {
        sp.edit { putString("KEY_DEVICE_NAME", "Home NAS"); putBoolean("init_flag", true) }
        // shot is null when nas.shots is not set, and NasApp then skips drawing the screen to a
        // file.
        return NasApp(shot, cloud).start().also {
            nas = it
            it.untilShown("闲云NAS")
            it.untilAgreed()
            // The binder is null until the service is bound, so the ?. keeps the wait going
            // instead of throwing.
            if (serversOn) it.until("servers on") { it.activity.binder?.serverEnable?.value == true }
        }
    }

    /**
     * NasApp.run taps "同意" by itself, so agreement counts as done once the guide text has been
     * seen at some point and the button is gone.
     */
    private fun NasApp.untilAgreed() = until("agreed") { "个人信息保护指引" in seen && !shown("同意") }

    private fun NasApp.back() {
        activity.onBackPressedDispatcher.onBackPressed()
        run(600)
    }

    private fun NasApp.menu(item: String) {
        // On the 360 dp screen NasApp sets, dx is 180 - 35 = 145 dp right of the title's centre.
        tap("闲云NAS", dx = activity.resources.configuration.screenWidthDp / 2f - 35) // the ⋮ at the top bar's end
        tap(item)
    }

    @Test
    fun firstStartGoesFromSplashToInitSpaceAndSavesTheName() {
        val app = NasApp(shot).start().also { nas = it }
        app.untilShown("给你的私有云取个名字")
        app.untilAgreed()
        // An empty name only raises a toast, and init_flag stays false.
        app.tap("确定")
        assertEquals("请输入空间名称", ShadowToast.getTextOfLatestToast())
        assertFalse(sp.getBoolean("init_flag", false))
        app.type("Home NAS")
        app.tap("确定")
        app.untilShown("闲云NAS")
        assertTrue(sp.getBoolean("init_flag", false))
        assertEquals("Home NAS", sp.getString("KEY_DEVICE_NAME", null))
    }

    @Test
    fun laterStartGoesStraightToMain() {
        val app = startAtMain()
        // seen gathers every text shown during every run, so this proves the naming page never
        // appeared, not just that it is absent now.
        assertFalse(app.seen.contains("给你的私有云取个名字"))
    }

    @Test
    fun mainShowsTheDeviceWithItsServersOnAndTheUsersOnline() {
        val app = startAtMain()
        app.untilShown("Home NAS")
        app.until("storage") { app.texts().any { it.startsWith(Build.MODEL) && it.contains("可用") } }
        assertEquals(true, app.activity.binder!!.wifiEnable.value)
        // The HTTP port is the one the port dispatcher handed out under "http_port".
        val port = app.component.portDispatcherProvider.get().getUsedPort("http_port")
        // The first login over HTTP makes the admin (with the SMS code the cloud sends), the next one signs in.
        val phone = "13800000000"
        URL("http://127.0.0.1:$port/verify_pic?key=k").readBytes()
        post(port, "/send_sms_code", mapOf("key" to "k", "phone" to phone, "tn_r" to app.cloud!!.captchas["k"]))
        val code = Regex("\\d{6}").find(app.cloud.outbox[phone]!!)!!.value
        assertEquals(200, post(port, "/login", mapOf("user" to "admin", "password" to "Secret1", "phone" to phone, "code" to code))["code"].asInt)
        assertEquals(200, post(port, "/login", mapOf("user" to "admin", "password" to "Secret1", "phone" to phone))["code"].asInt)
        app.untilShown("当前有 1 位用户登入私有云")
        assertTrue(app.shown("admin"))
    }

    /**
     * The body is serialized with Gson and the reply is parsed as a JsonObject; HttpURLConnection
     * throws when the inputStream of a status of 400 or above is read.
     */
    private fun post(port: Int, path: String, body: Any): JsonObject {
        val connection = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        return Gson().fromJson(connection.inputStream.reader().readText(), JsonObject::class.java)
    }

    @Test
    fun backOnMainFinishesTheActivity() {
        val app = startAtMain()
        app.back()
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun renameTheNasThroughTheEditDialog() {
        val app = startAtMain()
        app.untilShown("Home NAS")
        // Dividing by density turns half the name's pixel width into dp, so the tap lands 14 dp
        // past the name's right end.
        app.tap("Home NAS", dx = app.bounds("Home NAS").width / 2 / app.activity.resources.displayMetrics.density + 14)
        app.untilShown("修改NAS名称")
        app.type("Office NAS")
        app.tap("确定")
        app.untilShown("Office NAS")
        assertEquals("Office NAS", sp.getString("KEY_DEVICE_NAME", null))
        // The rename has to reach both the preferences and the port dispatcher's name.
        assertEquals("Office NAS", app.component.portDispatcherProvider.get().customDeviceName.value)
    }

    @Test
    fun generateTheNasId() {
        val app = startAtMain(cloud = null) // the cloud is away at start: no id
        app.untilShown("你的私有云ID: 点击生成")
        val cloud = CloudStandIn(URL(System.getProperty("nas.cloud.url")).port).start()
        try {
            val label = "你的私有云ID: 点击生成"
            // This lands 8 dp inside the label's right end.
            app.tap(label, dx = app.bounds(label).width / 2 / app.activity.resources.displayMetrics.density - 8)
            app.until("nas id") { sp.getString("KEY_DEVICE_REMOTE_ID", "")!!.isNotEmpty() }
            app.untilShown("你的私有云ID: ${sp.getString("KEY_DEVICE_REMOTE_ID", "")}")
        } finally {
            cloud.stop()
        }
    }

    @Test
    fun qrCodeShowsTheHint() {
        val app = startAtMain()
        app.untilShown("闲云")
        // The page scrolls 1000 px so that the caption "闲云" is on screen.
        app.scroll(1000f)
        // 77 dp above the caption's centre reaches the QR code.
        app.tap("闲云", dy = -(9 + 68f)) // the QR code above its caption
        app.until("hint") { app.texts().any { it.startsWith("请使用另外的手机直接扫码下载") } }
    }

    @Test
    fun helpMenuGoesToFeedbackOfficialGroupAndSettings() {
        val app = startAtMain()
        app.menu("使用帮助")
        app.untilShown("帮助与反馈")
        app.back()
        app.menu("官方群聊")
        // The page title matches the menu item, so the check also requires "使用帮助" to be gone,
        // which rules out the still-open menu.
        app.until("official group") { app.shown("官方群聊") && !app.shown("使用帮助") }
        app.back()
        app.menu("更多设置")
        app.untilShown("用户协议")
    }

    @Test
    fun officialGroupShowsTheCloudQrCodeAndSavesIt() {
        val app = startAtMain()
        app.menu("官方群聊")
        // A tap before the picture has loaded saves nothing.
        app.until("saved") { ShadowToast.getTextOfLatestToast() == "保存成功" || app.tap("保存至本地").let { false } }
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.RELATIVE_PATH)
        val saved = app.app.contentResolver.query(images, columns, null, null, null)!!.use { c ->
            assertEquals(1, c.count)
            assertTrue(c.moveToFirst())
            // Columns 1 to 3 are the display name, the MIME type and the relative path, in the
            // order of columns.
            assertEquals(listOf("nas_official_wechat.jpg", "image/jpeg", Environment.DIRECTORY_PICTURES), (1..3).map { c.getString(it) })
            // Column 0 is the row id, which builds the content Uri to read the image back.
            ContentUris.withAppendedId(images, c.getLong(0))
        }
        // The picture is the stand-in's group QR code.
        val image = ImageIO.read(app.app.contentResolver.openInputStream(saved))
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        // The saved bitmap is decoded with ZXing to read the text the QR code carries.
        val qr = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels))))
        assertEquals(CloudStandIn.GROUP_URL, qr.text)
    }

    @Test
    fun settingsOpenTheWebPagesSystemPermissionsAndAbout() {
        val app = startAtMain()
        app.menu("更多设置")
        // Each settings item must load a WebView URL ending in "/docs/" plus its page name.
        for ((item, page) in listOf("用户协议" to "user-agreement", "隐私条款" to "privacy-policies",
            "个人信息管理" to "information-gathering", "申请使用权限" to "app-permission")) {
            app.tap(item)
            app.until(page) {
                app.activity.window.decorView.allViews.filterIsInstance<WebView>()
                    .any { shadowOf(it).lastLoadedUrl?.endsWith("/docs/$page") == true }
            }
            // Back returns to the settings list before the next item is tapped.
            app.back()
        }
        app.tap("系统权限设置")
        app.untilShown("存储空间信息")
        app.back()
        app.tap("关于闲云NAS")
        app.untilShown("关于NAS Server")
    }

    @Test
    fun noNetworkDialogWhenThePingFails() {
        // NasApp.start keeps this empty value because it only fills unset properties.
        System.setProperty("nas.ping.address", "") // no address to answer: ping fails
        // The servers never come on here, so waiting for them would time out.
        val app = startAtMain(serversOn = false)
        app.untilShown("当前设备未联网或连接WiFi，请先进行联网或连接WiFi")
        assertFalse(app.activity.binder!!.serverEnable.value)
    }
}
