/*
 * Tracks the ports the server components listen on, each held in its own flow and keyed by a
 * companion constant, along with the device name and the local IP. Callers read a port with
 * getUsedPort or observe it with getUsedPortState. dispatchPort searches upward from the stored
 * port for one that can be bound on loopback, then writes that port back to the same flow, so
 * later reads and observers see it. An unknown key throws in all three port methods.
 */
package com.telvevel.server_base.server.port

import android.content.SharedPreferences
import android.os.Build
import com.telvevel.server_base.domain.user_case.device.GetDeviceIdentityUseCase
import timber.log.Timber
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class PortDispatcher(
    private val getDeviceIdentityUseCase: GetDeviceIdentityUseCase,
    private val sp: SharedPreferences
) {
    companion object {
        const val SERVER_FTP_PORT = "server_ftp_port"
        const val WEBDAV_PORT = "webdav_port"
        const val HTTP_PORT = "http_port"
        const val SMB_TCP_IP = "smb_tcp_ip"
        const val SMB_SESSION = "smb_session"
        const val SMB_NAME_SERVER = "smb_name_server"
        const val SMB_DATAGRAM = "smb_datagram"
        const val NODE_PORT = "node_port"
    }

    val customDeviceName = MutableStateFlow("")

    init {
        // A saved name takes precedence over the hardware model name.
        val name = sp.getString("KEY_DEVICE_NAME", null) ?: Build.MODEL
        customDeviceName.value = name
    }

    private fun isPortAvailable(port: Int): Boolean {
        return try {
            // A successful bind on loopback is taken to mean the port is free; any exception
            // counts as taken, and use closes the socket either way.
            Socket().use { socket ->
                socket.bind(InetSocketAddress("127.0.0.1", port))
                true
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * These are default ports; dispatchPort may replace them at runtime.
     */
    private val allPort = mapOf(
        SERVER_FTP_PORT to MutableStateFlow(11120),
        WEBDAV_PORT to MutableStateFlow(11180),
        HTTP_PORT to MutableStateFlow(8080),
        SMB_TCP_IP to MutableStateFlow(11201),
        SMB_SESSION to MutableStateFlow(11202),
        SMB_NAME_SERVER to MutableStateFlow(11203),
        SMB_DATAGRAM to MutableStateFlow(11204),
        NODE_PORT to MutableStateFlow(8081)
    )

    val deviceIdentity: String
        get() = getDeviceIdentityUseCase().identity

    fun getUsedPort(key: String): Int = allPort[key]?.value ?: throw Exception("not init port")
    fun getUsedPortState(key: String): MutableStateFlow<Int> = allPort[key] ?: throw Exception("not init port")

    private val _localIp = MutableStateFlow("")
    val localIp: StateFlow<String> = _localIp

    fun updateLocalIp(ip: String) {
        // An equal IP returns early, so the flow is left untouched.
        if (ip == _localIp.value) return
        _localIp.value = ip
    }

    fun dispatchPort(key: String): Int {
        val portState = allPort[key] ?: throw Exception("not init port")
        // A stored value below 1024 is raised to 1024 before probing.
        var port = maxOf(portState.value, 1024)

        // Probe upward from the current port until a free one is found
        while (port != 65535 && !isPortAvailable(port)) {
            // For example, if 11120 is busy and 11121 is free, the loop stops at 11121.
            port++
        }
        portState.value = port
        Timber.tag("PortDispatcher").d("分配新端口:$key, $port")
        return port
    }
}
