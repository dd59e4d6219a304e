/*
 * Runs RemoteServerUseCase and ReportUseCase against a CloudStandIn HTTP server on a free loopback
 * port. It covers the captcha image, sending and checking an SMS code, the group QR code image,
 * device upload, and the report of marked file records. The server's captchas, outbox and devices
 * maps let the tests read what it received. Properties are built in declaration order, then init
 * points nas.cloud.url at the server; close stops the server and closes the database after each
 * test.
 */
package com.telvevel.server_base.domain.user_case.remote

import android.app.Application
import com.telvevel.cloud.CloudStandIn
import com.telvevel.protocol.model.StoreUser
import com.telvevel.protocol.model.response.SmsParam
import com.telvevel.server_base.di.AppComponentModule
import com.telvevel.server_base.domain.user_case.Nas
import com.telvevel.server_base.domain.user_case.failure
import com.telvevel.server_base.domain.user_case.location.LocationUseCase
import com.telvevel.server_base.model.FileCatalog
import io.ktor.utils.io.ByteChannel
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.close
import io.ktor.utils.io.core.readBytes
import java.net.ServerSocket
import javax.imageio.ImageIO
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The remote use cases as app/di builds them, against the cloud stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteServerUseCaseTest {
    /**
     * ServerSocket(0) gets a free port from the system and is closed at once, so that CloudStandIn
     * can bind the same port.
     */
    private val cloud = CloudStandIn(ServerSocket(0).use { it.localPort }).start()
    private val nas = Nas()
    private val client = AppComponentModule().provideHttpClient(nas.gson)
    private val report = ReportUseCase(nas.context, nas.fileRepo, client, nas.ports, nas.gson)
    private val remote = RemoteServerUseCase(nas.context, client, nas.userStore(), nas.deviceInfo(),
        LocationUseCase(client, nas.gson), nas.ports, report, nas.gson)
    private val phone = "13800000000"

    init {
        // A system property, so every use case in this JVM sees the server's address.
        System.setProperty("nas.cloud.url", "http://127.0.0.1:${cloud.port}")
    }

    @After
    fun close() {
        cloud.stop()
        nas.db.close()
    }

    /** What the use case writes into a channel, read as an image. */
    private fun image(write: suspend (ByteWriteChannel) -> Unit) = runBlocking {
        // The reader is started with async before write runs, so write can fill the channel while
        // it is being drained; coroutineScope waits for both.
        coroutineScope {
            val channel = ByteChannel()
            // Long.MAX_VALUE keeps reading until the channel is closed.
            val bytes = async { channel.readRemaining(Long.MAX_VALUE, 0).readBytes() }
            write(channel)
            // Without this close, readRemaining never ends and bytes.await() would never return.
            channel.close()
            ImageIO.read(bytes.await().inputStream())
        }
    }

    @Test
    fun sendsAnSmsCodeAfterTheCaptchaAndVerifiesIt() = runBlocking {
        assertNotNull(image { remote.getVerifyImg("k", it) })
        // The captcha answer for key k is taken from the server's own record, as a user would read
        // it from the image.
        remote.sendSmsCode(SmsParam("k", phone, cloud.captchas["k"]))
        // The six-digit code is taken from the SMS text the server kept for this phone.
        val code = Regex("\\d{6}").find(cloud.outbox[phone]!!)!!.value
        // a wrong code is refused with the cloud's message
        assertEquals("验证码错误", failure { remote.verifyPhoneWithCode(phone, if (code == "123456") "654321" else "123456") })
        remote.verifyPhoneWithCode(phone, code)
        remote.clearSmsCode(phone)
        // clearSmsCode drops the code, so verifying the same code again is refused.
        assertEquals("验证码错误", failure { remote.verifyPhoneWithCode(phone, code) })
    }

    @Test
    fun writesTheGroupQrCode() {
        assertEquals(300, image { remote.getWechatGroupQrcode(it) }.width)
    }

    @Test
    fun uploadRegistersTheDeviceAndStoresItsRemoteId() = runBlocking {
        nas.signUp()
        // carol is passed in on top of the two accounts made by signUp, so the server ends up with
        // all three users.
        remote.uploadDeviceInfo(false, StoreUser(account = "carol", phone = phone))

        val device = cloud.devices[nas.ports.deviceIdentity]!!
        // The remote id the server assigned is saved under KEY_DEVICE_REMOTE_ID, and deviceInfo
        // then reports it as nasId.
        assertEquals(device.remoteId, nas.sp.getString(RemoteServerUseCase.KEY_DEVICE_REMOTE_ID, null))
        assertEquals(device.remoteId, nas.deviceInfo()().nasId)
        assertEquals(setOf("alice", "bob", "carol"), device.users.keys)
        assertNotNull(device.device)
    }

    @Test
    fun reportSendsTheMarkedRecordsAndClearsTheirMark() = runBlocking {
        // Registers the device first, because the report is checked under the server's entry for
        // this device identity.
        remote.uploadDeviceInfo()
        // reportMark = 1 marks the row for sending, and report sets it back to 0.
        nas.fileRepo.insertFileCatalog(FileCatalog(path = "/share/a.jpg", name = "a.jpg", reportMark = 1))
        report()

        assertEquals(0, nas.fileRepo.getFileCatalogByPath("/share/a.jpg")?.reportMark)
        assertEquals(1, cloud.devices[nas.ports.deviceIdentity]!!.reports.size)
    }
}
