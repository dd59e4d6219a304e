/*
 * Announces this device on the local network by sending a JSON description as a UDP multicast
 * datagram to port 8888 about every two seconds. startBroadCast launches one coroutine that reads
 * device info once and then loops. Each round it checks connectivity and pushes the current IP
 * into PortDispatcher. It rebuilds the packet only when the IP, custom name or nasId has changed,
 * and otherwise resends the previous one. stopBroadCast cancels that coroutine, and cancelling it
 * closes the socket.
 */
package com.telvevel.server_base.server.broadcast

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import com.google.gson.Gson
import com.telvevel.protocol.model.NasBroadCastInfo
import com.telvevel.server_base.domain.user_case.device.GetDeviceInfoUseCase
import com.telvevel.server_base.server.port.PortDispatcher
import com.telvevel.server_base.util.writeFileIO
import com.blankj.utilcode.util.NetworkUtils
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.MulticastSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

class BroadCastServer(
    private val portDispatcher: PortDispatcher,
    private val getDeviceInfoUseCase: GetDeviceInfoUseCase,
    private val sp: SharedPreferences,
    private val gson: Gson
) {
    companion object{
        /**
         * Compile-time switch for the heartbeat JSON log in startBroadCast; while false, that log
         * never runs.
         */
        const val LOG = false
    }
    /**
     * Set from device info at start and by updateNasId; each round compares it with the broadcast
     * info to decide whether the packet must be rebuilt.
     */
    private var nasId : String? = null
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Holds the job from the latest startBroadCast call, which is the one stopBroadCast cancels.
     */
    private var broadCastJob : Job? = null
    // The multicast group; the system property "nas.broadcast.group" sets another address (tests: 127.0.0.1).
    private val broadCastIp = InetAddress.getByName(System.getProperty("nas.broadcast.group", "224.0.0.100"))
    @SuppressLint("MissingPermission")
    fun startBroadCast(){
        broadCastJob = scope.launch(Dispatchers.writeFileIO) {
            try {
                // Read once per start, so storage stays fixed for the whole broadcast.
                val nasDeviceInfo = getDeviceInfoUseCase()
                nasId = nasDeviceInfo.nasId
                var currentBroadCastInfo =
                    NasBroadCastInfo(
                        identify = portDispatcher.deviceIdentity,
                        httpPort = portDispatcher.getUsedPort(PortDispatcher.HTTP_PORT),
                        name = portDispatcher.customDeviceName.value.takeIf { it.isNotEmpty() } ?: Build.MODEL,
                        model = Build.MODEL,
                        platform = "android",
                        storage = nasDeviceInfo.storage
                    )
                // Used only for the log below; the bytes actually sent are built inside the loop.
                val broadCastJson = gson.toJson(currentBroadCastInfo)
                if (LOG) {
                    Log.i("--------socket广播心跳--------", "revData: $broadCastJson")
                }
                val socket = MulticastSocket(8888)
                // closed when the broadcast stops or fails, which frees port 8888 and leaves the group
                coroutineContext.job.invokeOnCompletion { socket.close() }
                // A TTL of 1 keeps the datagrams on the local subnet.
                socket.timeToLive = 1
                if (broadCastIp.isMulticastAddress) socket.joinGroup(broadCastIp) // the setting may name 127.0.0.1

                var packet: DatagramPacket? = null

                while (true) {
                    try {
                        // While offline, the local IP is cleared and nothing is sent; continue
                        // still runs the finally block, so each offline round waits 2000 + 2000 =
                        // 4000 ms.
                        if (!NetworkUtils.isConnected()) {
                            portDispatcher.updateLocalIp("")
                            delay(2000)
                            continue
                        }

                        val deviceIp = NetworkUtils.getIPAddress(true)
                        portDispatcher.updateLocalIp(deviceIp)
                        // Example: while the IP, name and nasId are unchanged, the stored packet
                        // is resent; a new IP such as a DHCP change triggers the else branch and a
                        // fresh JSON payload.
                        if (currentBroadCastInfo.ip == deviceIp &&
                            currentBroadCastInfo.name == portDispatcher.customDeviceName.value &&
                            currentBroadCastInfo.nasId == nasId
                        ) {
                            socket.send(packet)
                        } else {
                            currentBroadCastInfo = currentBroadCastInfo.copy(
                                nasId = nasId ?: "",
                                name = portDispatcher.customDeviceName.value.takeIf { it.isNotEmpty() } ?: Build.MODEL,
                                ip = deviceIp
                            )
                            val data = gson.toJson(currentBroadCastInfo).toByteArray()
                            packet = DatagramPacket(data, 0, data.size, broadCastIp, 8888)

                            socket.send(packet)
                        }
                    } catch (e: Exception) {
                        // keep broadcasting after a failed round
                    } finally {
                        // Spaces rounds about 2 s apart whether the send succeeded or failed;
                        // cancellation during this delay throws out of the loop to the outer
                        // catch.
                        delay(2000)
                    }
                }
            } catch (e: Exception) {
                // broadcasting stops silently on failure or cancellation
            }
        }
    }
    fun stopBroadCast(){
        // Cancelling completes the job, which runs the invokeOnCompletion handler and closes the
        // socket.
        broadCastJob?.cancel()
    }

    /**
     * A changed value makes the comparison in the loop fail, so the next round rebuilds the packet
     * with it.
     */
    fun updateNasId(nasId: String) {
        this.nasId = nasId
    }
}
