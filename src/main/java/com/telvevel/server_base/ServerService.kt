/*
 * Keeps three state flows (server running, Wi‑Fi enabled and device info) that a bound client
 * reads through ServerBinder. onCreate injects the fields and starts following Wi‑Fi broadcasts.
 * startNativeServer starts the network servers and sets the running flag, and startNodeJsEnv needs
 * a stored NAS id and token. onDestroy stops what was started and cancels the IO scope.
 */
package com.telvevel.server_base

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.telvevel.protocol.model.NasDeviceInfoRemote
import com.telvevel.server_base.domain.user_case.device.GetDeviceInfoUseCase
import com.telvevel.server_base.domain.user_case.location.LocationUseCase
import com.telvevel.server_base.domain.user_case.remote.RemoteServerUseCase
import com.telvevel.server_base.server.broadcast.BroadCastServer
import com.telvevel.server_base.server.ftp.FTPServer
import com.telvevel.server_base.server.http.HttpServer
import com.telvevel.server_base.server.nodejs.NodeJsEnv
import com.telvevel.server_base.server.port.PortDispatcher
import com.telvevel.server_base.server.smb.CifsServer
import dagger.hilt.android.internal.managers.ServiceComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber
import com.blankj.utilcode.util.NetworkUtils

/**
 * Runs the NAS: the HTTP API with its WebDAV routes, FTP, SMB, the discovery broadcast and the
 * Node.js environment. MainActivity binds it and drives it through [ServerBinder]. Its fields are
 * set by the service component (AppComponent.ServiceComponentImpl.injectServerService).
 */
class ServerService : Service(), GeneratedComponentManagerHolder {

    /**
     * Holds the service's dependency component, which onCreate casts to ServerServiceInjector for
     * member injection.
     */
    private val componentManager = ServiceComponentManager(this)

    /**
     * Set by injectServerService in onCreate; because they are lateinit, reading one earlier
     * throws.
     */
    @Inject lateinit var _ftpServer: FTPServer
    @Inject lateinit var _smbServer: CifsServer
    @Inject lateinit var _httpServer: HttpServer
    @Inject lateinit var _broadCastServer: BroadCastServer
    @Inject lateinit var _nodeEnv: NodeJsEnv
    @Inject lateinit var portDispatcher: PortDispatcher
    @Inject lateinit var remoteServerUseCase: RemoteServerUseCase
    @Inject lateinit var getDeviceInfoUseCase: GetDeviceInfoUseCase
    @Inject lateinit var locationUseCase: LocationUseCase
    @Inject lateinit var sp: SharedPreferences

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings; onDestroy cancels the
     * whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Guards startNativeServer against a second start and tells onDestroy whether to stop the
     * servers.
     */
    private val _serverEnable = MutableStateFlow(false)
    private val _wifiEnable = MutableStateFlow(false)
    private val _deviceInfo = MutableStateFlow<NasDeviceInfoRemote?>(null)
    private val binder = ServerBinder()

    private val wifiReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = readWifiState()
    }

    /**
     * A missing WifiManager counts as Wi‑Fi off.
     */
    private fun readWifiState() {
        _wifiEnable.value = (getSystemService(Context.WIFI_SERVICE) as WifiManager?)?.isWifiEnabled == true
    }

    override fun componentManager(): ServiceComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Injection comes first, so every lateinit field is set before super.onCreate runs and before
     * the receiver is registered.
     */
    override fun onCreate() {
        (generatedComponent() as ServerServiceInjector).injectServerService(this)
        super.onCreate()
        // Seeds the flow with the current state before any change broadcast arrives.
        readWifiState()
        ContextCompat.registerReceiver(this, wifiReceiver, IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION), ContextCompat.RECEIVER_EXPORTED)
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        unregisterReceiver(wifiReceiver)
        if (_serverEnable.value) {
            _httpServer.stopService()
            _ftpServer.stopService()
            _smbServer.stopService()
            _broadCastServer.stopBroadCast()
            _serverEnable.value = false
        }
        // Node.js is stopped even if startNodeJsEnv never started it.
        _nodeEnv.stop()
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Inner, so the flows are the service's own; clients see read-only StateFlow views of them.
     */
    inner class ServerBinder : Binder() {
        val serverEnable: StateFlow<Boolean> = _serverEnable
        val wifiEnable: StateFlow<Boolean> = _wifiEnable
        val deviceInfo: StateFlow<NasDeviceInfoRemote?> = _deviceInfo

        /** Starts the HTTP API (with WebDAV), FTP, SMB and the broadcast; once, later calls do nothing. */
        fun startNativeServer() {
            if (_serverEnable.value) return
            Timber.tag("SERVER_SERVICE").i("start native servers")
            // NetworkUtils.getIPAddress(true) asks for an IPv4 address, which the dispatcher
            // receives before any server starts.
            portDispatcher.updateLocalIp(NetworkUtils.getIPAddress(true))
            _httpServer.startService()
            // FTP and SMB get prepare here, and onDestroy calls stopService on them.
            _ftpServer.prepare()
            _smbServer.prepare()
            _broadCastServer.startBroadCast()
            // Set only after all four calls return, so an exception in one leaves the flag false
            // and lets a later call retry.
            _serverEnable.value = true
            scope.launch { refreshDeviceInfo() }
            scope.launch { runCatching { locationUseCase() } } // the location that the device info upload carries
        }

        /**
         * Registers the device at the cloud when it has no NAS id yet, then starts Node.js with the id
         * and token and hands the id to the broadcast. Without a registration nothing starts.
         */
        suspend fun startNodeJsEnv() {
            try {
                // The token alone decides whether to register; a stored id without a token still
                // triggers an upload.
                if (sp.getString(RemoteServerUseCase.KEY_DEVICE_REMOTE_TOKEN, "").isNullOrEmpty()) {
                    remoteServerUseCase.uploadDeviceInfo()
                }
            } catch (e: Exception) {
                Timber.tag("SERVER_SERVICE").e(e, "register device failed")
            }
            // Read back after the upload, so a failed registration ends at the empty check below.
            val nasId = sp.getString(RemoteServerUseCase.KEY_DEVICE_REMOTE_ID, "") ?: ""
            val token = sp.getString(RemoteServerUseCase.KEY_DEVICE_REMOTE_TOKEN, "") ?: ""
            if (nasId.isEmpty() || token.isEmpty()) return
            _nodeEnv.start(nasId, token)
            // The broadcast learns the id only after Node.js has started with it.
            _broadCastServer.updateNasId(nasId)
            refreshDeviceInfo()
        }

        /**
         * Suspends on the caller's coroutine and replaces the flow's value with the result.
         */
        suspend fun refreshDeviceInfo() {
            _deviceInfo.value = getDeviceInfoUseCase()
        }
    }
}
