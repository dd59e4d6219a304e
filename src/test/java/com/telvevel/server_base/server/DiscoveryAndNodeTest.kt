package com.telvevel.server_base.server

import android.app.Application
import android.os.Build
import com.blankj.utilcode.util.Utils
import com.telvevel.cloud.CloudStandIn
import com.telvevel.protocol.model.NasBroadCastInfo
import com.telvevel.server_base.domain.user_case.Nas
import com.telvevel.server_base.server.broadcast.BroadCastServer
import com.telvevel.server_base.server.nodejs.NodeJsEnv
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.ServerSocket
import com.blankj.utilcode.util.NetworkUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiscoveryAndNodeTest {
    private val nas = Nas()

    @Test
    fun broadcastSendsItsJsonPacketAndPicksUpANewNasId() {
        Utils.init(nas.context) // as utilcode's UtilsFileProvider does at the app's start
        System.setProperty("nas.broadcast.group", "127.0.0.1")
        // The stored remote id is what the announcements must carry as nasId until updateNasId
        // changes it.
        nas.sp.edit().putString("KEY_DEVICE_REMOTE_ID", "r1").commit()
        val server = BroadCastServer(nas.ports, nas.deviceInfo(), nas.sp, nas.gson)
        // DatagramSocket(null) leaves the socket unbound, so reuseAddress can take effect before
        // the bind below.
        DatagramSocket(null).use { socket ->
            socket.reuseAddress = true
            socket.bind(InetSocketAddress("127.0.0.1", 8888))
            // Each receive gives up after 10 s with a SocketTimeoutException, so the test fails
            // instead of hanging when no packet comes.
            socket.soTimeout = 10_000
            // other NAS processes on this machine may announce on the same port: keep this one's packets
            fun receive(): NasBroadCastInfo = generateSequence {
                // 65,536 bytes holds any UDP datagram. The sequence never ends by itself, so first
                // stops at this device's packet, or the timeout throws.
                DatagramPacket(ByteArray(65_536), 65_536).let {
                    socket.receive(it)
                    nas.gson.fromJson(String(it.data, 0, it.length), NasBroadCastInfo::class.java)
                }
            }.first { it.identify == nas.ports.deviceIdentity }
            server.startBroadCast()
            val info = receive()
            assertEquals(listOf(nas.ports.deviceIdentity, "r1", 8080, Build.MODEL, Build.MODEL, "android"),
                listOf(info.identify, info.nasId, info.httpPort, info.name, info.model, info.platform))
            assertEquals(nas.ports.localIp.value, info.ip)
            // The next packet read must already carry r2, so the new id reaches later
            // announcements without a restart.
            server.updateNasId("r2")
            assertEquals("r2", receive().nasId)
            server.stopBroadCast()
        }
        // stopping closes the socket: port 8888 is free again
        assertTrue((0 until 50).any { runCatching { DatagramSocket(8888).close() }.isSuccess.also { if (!it) Thread.sleep(100) } })
        System.clearProperty("nas.broadcast.group")
    }

    @Test
    fun nodeEnvCopiesTheAssetsWritesTheConfigAndRegistersAtTheCloud() {
        val port = ServerSocket(0).use { it.localPort }
        val cloud = CloudStandIn(port).start()
        System.setProperty("nas.cloud.url", "http://127.0.0.1:$port")
        val device = CloudStandIn.Device("r1", "t1").also { cloud.devices[nas.ports.deviceIdentity] = it }
        val env = NodeJsEnv(nas.context, nas.shareRoot(), nas.ports, nas.deviceInfo(), nas.gson)
        try {
            env.start("r1", "t1")
            // Waits up to 200 × 100 ms, that is 20 s, for the registration to set the device's
            // address.
            for (i in 0 until 200) if (device.address == null) Thread.sleep(100)
            val config = File(nas.context.cacheDir, "node/config.json").readText()
            assertTrue(config, config.contains("\"nasId\": \"r1\"") && config.contains("\"token\": \"t1\""))
            // The host is the IPv4 address that NetworkUtils reports. The port is read as a
            // double, so 8080 compares as 8080.0.
            assertEquals(
                mapOf("nasId" to "r1", "host" to NetworkUtils.getIPAddress(true), "port" to 8080.0),
                (device.address as com.google.gson.JsonObject).let { a ->
                    mapOf("nasId" to a["nasId"].asString, "host" to a["host"].asString, "port" to a["port"].asDouble)
                })
            // a stopped env starts again
            env.stop()
            ProcessHandle.current().children().forEach { it.destroy() }
            device.address = null
            env.start("r1", "t1")
            for (i in 0 until 200) if (device.address == null) Thread.sleep(100)
            assertNotNull(device.address)
        } finally {
            env.stop()
            // node keeps watching config.json: it ends with the app's process, here with the test
            ProcessHandle.current().children().forEach { it.destroy() }
            cloud.stop()
            System.clearProperty("nas.cloud.url")
        }
    }
}
