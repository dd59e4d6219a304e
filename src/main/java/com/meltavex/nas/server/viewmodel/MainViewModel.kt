/*
 * Holds the main screen's view of the local server. It takes a ServerService.ServerBinder from
 * MainActivity and mirrors the binder's server, Wi-Fi and device-info flows into read-only
 * StateFlows. startService must run first, since it is the only path that sets the binder. Until
 * then, the hourly refresh loop and generateNasId have no binder and skip their binder calls.
 * startService goes through file-access permission, runtime permissions and a network check before
 * it starts the native server and then the NodeJs environment. saveDeviceName persists a new name,
 * applies it locally and uploads the device info in the background.
 */
package com.meltavex.nas.server.viewmodel

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import androidx.core.content.edit
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ShellUtils
import com.blankj.utilcode.util.Utils
import com.meltavex.app_ui_base.dialog.AlertDialog
import com.meltavex.app_ui_base.dialog.PermissionDialog
import com.meltavex.app_ui_base.domain.use_case.CheckUpGradeUseCase
import com.meltavex.app_ui_base.viewmodel.BaseViewModel
import com.meltavex.nas.server.MainActivity
import com.meltavex.nas.server.TestUseCase
import com.meltavex.nas.server.ui.dialog.showNoWifiConnect
import com.telvevel.base.ui.dialog.LoadingDialog
import com.telvevel.base.ui.dialog.getDialogs
import com.telvevel.base.util.permission.launchAppPermissionSetting
import com.telvevel.base.util.permission.requestPermissions
import com.telvevel.protocol.model.NasDeviceInfoRemote
import com.telvevel.server_base.ServerService
import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.user_case.remote.RemoteServerUseCase
import com.telvevel.server_base.domain.user_case.user.UserStatusManager
import com.telvevel.server_base.server.port.PortDispatcher
import dagger.hilt.android.lifecycle.HiltViewModel
import timber.log.Timber
import java.net.InetAddress
import java.net.UnknownHostException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screen-facing ViewModel that keeps an Activity-free state surface; Activities are only passed
 * into the methods that show dialogs or start settings screens.
 */
@SuppressLint("StaticFieldLeak")
@HiltViewModel
class MainViewModel @Inject constructor(
    userStatusManager: UserStatusManager,
    val checkUpGradeUseCase: CheckUpGradeUseCase,
    var portDispatcher: PortDispatcher,
    var testUseCase: TestUseCase,
    private val sp: SharedPreferences,
    private val remoteServerUseCase: RemoteServerUseCase
) : BaseViewModel() {

    /**
     * Set only through setBinder; null until startService has run with a MainActivity, and every
     * binder call below is skipped while it is null.
     */
    private var binder: ServerService.ServerBinder? = null
    private var bindBinderJob: Job? = null
    /**
     * Re-subscribes only when the binder instance changes. The old collection job is cancelled
     * first so that a stale binder cannot keep writing into the flows. With a null binder, each
     * child launch collects nothing and the job finishes at once, leaving the last values in
     * place.
     */
    private fun setBinder(binder: ServerService.ServerBinder?) {
        if (this.binder != binder) {
            bindBinderJob?.cancel()
            bindBinderJob = viewModelScope.launch {
                launch(Dispatchers.IO) {
                    binder?.serverEnable?.onEach {
                        _serverEnable.value = it
                        // When the server reports disabled, the local IP held by portDispatcher is
                        // cleared to an empty string.
                        if (!it) {
                            portDispatcher.updateLocalIp("")
                        }
                    }?.collect()
                }
                launch(Dispatchers.IO) {
                    binder?.wifiEnable?.onEach {
                        _wifiEnable.value = it
                    }?.collect()
                }
                launch(Dispatchers.IO) {
                    binder?.deviceInfo?.onEach {
                        _deviceInfo.value = it
                    }?.collect()
                }

            }
        }
        // This is assigned after the comparison above, so a repeat call with the same binder
        // leaves the existing collectors running.
        this.binder = binder
    }

    /**
     * The mutable backing flows are written only by the binder collectors and saveDeviceName; the
     * UI sees just the read-only views. Both Wi-Fi and server start as false, and device info
     * starts as null until the binder emits.
     */
    private val _serverEnable = MutableStateFlow(false)
    val serverEnable: StateFlow<Boolean> = _serverEnable
    private val _wifiEnable = MutableStateFlow(false)
    val wifiEnable: StateFlow<Boolean> = _wifiEnable
    private val _deviceInfo = MutableStateFlow<NasDeviceInfoRemote?>(null)
    val deviceInfo: StateFlow<NasDeviceInfoRemote?> = _deviceInfo

    private var flag = false
    /**
     * Runs through the first LoadingDialog registered on the activity; if none is registered,
     * nothing happens. The node environment is started only when a binder is already set.
     */
    fun generateNasId(activity: Activity?) {
        activity ?: return
        viewModelScope.launch {
            activity.getDialogs().allDialogs.filterIsInstance<LoadingDialog>().firstOrNull()?.apply {
                startRequest {
                    binder?.startNodeJsEnv()
                }
            }
        }

    }

    /**
     * A null name throws UseCaseException with the prompt message, but an empty string is accepted
     * and saved.
     */
    @Throws(UseCaseException::class)
    fun saveDeviceName(deviceName: String?) {
        requireNotNull(deviceName) {
            throw UseCaseException(
                "请输入空间名称"
            )
        }
        sp.edit {
            putString("KEY_DEVICE_NAME", deviceName)
        }
        // The name is copied into the current device info only when some has already been
        // received; with null device info the local flow stays null, while the preference and
        // portDispatcher are still updated.
        _deviceInfo.value = _deviceInfo.value?.copy(name = deviceName)
        portDispatcher.customDeviceName.value = deviceName
        // The upload is fire-and-forget on IO, so the method returns before the remote side has
        // the new name.
        viewModelScope.launch(Dispatchers.IO) {
            remoteServerUseCase.uploadDeviceInfo()
        }
    }

    /**
     * 启动NodeJs服务以及底层IO服务
     *
     * @param activity
     */
    internal var startServerJob: Job? = null
    fun startService(activity: Activity?) {
        activity ?: return
        // A non-MainActivity gives a null binder, which cancels any existing collectors and leaves
        // the start calls below as no-ops.
        val mainActivity = activity as? MainActivity
        setBinder(mainActivity?.binder)
        // Only one start attempt runs at a time. Repeat calls return here while the job is active,
        // but the binder is still refreshed first.
        if (startServerJob?.isActive == true) return
        startServerJob = viewModelScope.launch {
            try {
                Timber.tag("SERVER_SERVICE").i("vm尝试启动服务:获取权限")
                //没有文件管理权限的时候让用户去允许
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    activity.getDialogs().allDialogs.filterIsInstance<PermissionDialog>().firstOrNull()?.apply {
                        (display(enableClose = true) ?: false).let { result ->
                            if (result) {
                                activity.startActivity(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
                            }
                        }
                    }
                    return@launch
                }
                //请求权限
                val requestPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) arrayOf(
                    Manifest.permission.ACCESS_WIFI_STATE
                ) else arrayOf(
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                // The returned map goes from each permission to whether it was granted, and it is
                // evaluated only after the network check passes.
                val result = requestPermissions(activity, *requestPermissions)
                //检查网络
                val haveNotConnectedWifi = withContext(Dispatchers.IO) {
                    if (!NetworkUtils.isConnected()) {
                        return@withContext true
                    }
                    val wifiService = Utils.getApp().getSystemService(Context.WIFI_SERVICE) as WifiManager?
                    if (wifiService?.isWifiEnabled != true) {
                        return@withContext true
                    }
                    val url = if (TextUtils.isEmpty("")) "www.baidu.com" else ""
                    val netAddress = try {
                        val addressByName = InetAddress.getByName(url)
                        addressByName != null
                    } catch (e: UnknownHostException) {
                        e.printStackTrace()
                        false
                    }
                    //域名解析成功时不再ping
                    if (netAddress) {
                        return@withContext false
                    }

                    // The address to ping is the setting "nas.ping.address" (a system property).
                    val pingAddress = System.getProperty("nas.ping.address", "223.5.5.5")
                    val pingResult =
                        ShellUtils.execCmd(String.format("ping -c 1 %s", pingAddress), false)
                    val pingCode = pingResult.result
                    pingCode != 0
                }
                if (haveNotConnectedWifi) {
                    Timber.tag("SERVER_SERVICE").i("vm尝试启动服务:未连接wifi")
                    activity.getDialogs().allDialogs.filterIsInstance<AlertDialog>().firstOrNull()?.apply {
                        showNoWifiConnect()
                    }
                    return@launch
                }
                //权限
                val allGranted = result.filter {
                    //不需要位置权限
                    it.key != Manifest.permission.ACCESS_FINE_LOCATION
                }.values.all { it }
                if (allGranted) {
                    // The native server starts before the NodeJs environment.
                    binder?.startNativeServer()
                    binder?.startNodeJsEnv()
                } else {
                    Timber.tag("SERVER_SERVICE").i("vm尝试启动服务:没有权限")
                    activity.getDialogs().allDialogs.filterIsInstance<PermissionDialog>().firstOrNull()?.apply {
                        (display(enableClose = true) ?: false).let { result ->
                            if (result) {
                                activity.launchAppPermissionSetting()
                            }
                        }
                    }
                }
            } finally {
                // Runs on completion, early return, failure or cancellation, so a later
                // startService call can launch a new attempt.
                startServerJob = null
            }
        }
    }

    /**
     * Exposed directly from the injected UserStatusManager; this ViewModel does not transform it.
     */
    val onLineUser = userStatusManager.onLineUser

    init {
        //每小时刷新一次设备信息
        viewModelScope.launch(Dispatchers.IO) {
            // Runs for the ViewModel's lifetime on IO, waiting 3,600,000 ms between calls.
            // Iterations before a binder is set do nothing.
            while (true) {
                binder?.refreshDeviceInfo()
                delay(3600000L)
            }
        }
    }
}
