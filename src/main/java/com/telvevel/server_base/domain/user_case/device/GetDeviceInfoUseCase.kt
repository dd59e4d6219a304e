/*
 * Builds the NasDeviceInfoRemote snapshot that describes this device. Identity, name, IP and
 * service ports come from PortDispatcher, the admin account from GetAdminUserUseCase, the remote
 * id from SharedPreferences, and hardware fields from Build. Storage is listed per volume through
 * StorageManager on API 26 and up, and through StatFs on the external and data directories below
 * that. Each volume path goes through a chain of fallbacks in getPath. A volume whose path cannot
 * be read reports zero sizes instead of failing the call.
 */
package com.telvevel.server_base.domain.user_case.device

import android.content.Context
import android.content.SharedPreferences
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.Parcel
import android.os.StatFs
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.text.TextUtils

import androidx.annotation.RequiresApi

import com.telvevel.protocol.model.NasDeviceInfoRemote
import com.telvevel.protocol.model.StorageInfoRemote
import com.telvevel.server_base.domain.user_case.remote.RemoteServerUseCase
import com.telvevel.server_base.domain.user_case.user.GetAdminUserUseCase
import com.telvevel.server_base.server.port.PortDispatcher

import java.io.File

import util.AppContextHolder
import util.MacAddressHelper

class GetDeviceInfoUseCase(
    private val context: Context,
    private val portDispatcher: PortDispatcher,
    private val getAdminUserUseCase: GetAdminUserUseCase,
    private val sp: SharedPreferences,
) {

    /**
     * 获取当前设备信息
     */
    suspend operator fun invoke(): NasDeviceInfoRemote {
        // A null admin is passed on as a null admin account rather than failing the call.
        val admin = getAdminUserUseCase()
        // StorageManager.storageVolumes needs API 26, so older releases use the StatFs-based
        // listing instead.
        val storageInfo = if (android.os.Build.VERSION.SDK_INT < 26) {
            getStorageInfoCompat()
        } else {
            getStorageInfo()
        }
        return NasDeviceInfoRemote(
            id = portDispatcher.deviceIdentity,
            nasId = sp.getString(RemoteServerUseCase.KEY_DEVICE_REMOTE_ID, "") ?: "",
            name = portDispatcher.customDeviceName.value,
            admin = admin?.account,
            address = portDispatcher.localIp.value,
            ftpPort = portDispatcher.getUsedPort(PortDispatcher.SERVER_FTP_PORT),
            smbPort = portDispatcher.getUsedPort(PortDispatcher.SMB_TCP_IP),
            httpPort = portDispatcher.getUsedPort(PortDispatcher.HTTP_PORT),
            platform = "android",
            model = Build.MODEL,
            macAddress = MacAddressHelper.getMacAddress(null).run {
                // If the first lookup is null or empty and Wi-Fi is off or has no manager, Wi-Fi
                // is switched on and off and the MAC is read again. An empty result with Wi-Fi
                // already on is kept, and a null result becomes an empty string.
                if (TextUtils.isEmpty(this)) {
                    val wifiManager = AppContextHolder.get().getSystemService(Context.WIFI_SERVICE) as WifiManager?
                    if (wifiManager == null || !wifiManager.isWifiEnabled) {
                        MacAddressHelper.setWifiEnabled(true)
                        MacAddressHelper.setWifiEnabled(false)
                        MacAddressHelper.getMacAddress(null)
                    } else {
                        this
                    }
                } else {
                    this
                }
            } ?: "",
            abis = Build.SUPPORTED_ABIS.joinToString{ it },
            manufacturer = Build.MANUFACTURER,
            version = Build.VERSION.RELEASE,
            storage = storageInfo
        )
    }


    private fun externalMemoryAvailable(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * Returns -1 when external storage is not mounted; getStorageInfoCompat checks the mount state
     * first, so it never receives that value.
     */
    private fun getAvailableExternalMemorySize(): Long {
        return if (externalMemoryAvailable()) {
            @Suppress("DEPRECATION") val stat = StatFs(Environment.getExternalStorageDirectory().path)
            @Suppress("DEPRECATION") val blockSize = stat.blockSizeLong
            @Suppress("DEPRECATION") val availableBlocks = stat.availableBlocksLong
            // Free bytes are available blocks times block size, for example 1,000,000 blocks of
            // 4096 bytes give 4,096,000,000. Both values are Long, so large volumes do not
            // overflow.
            availableBlocks * blockSize
        } else {
            -1
        }
    }

    private fun getAvailableInternalMemorySize(): Long {
        @Suppress("DEPRECATION") val stat = StatFs(Environment.getDataDirectory().path)
        @Suppress("DEPRECATION") val blockSize = stat.blockSizeLong
        @Suppress("DEPRECATION") val availableBlocks = stat.availableBlocksLong
        return availableBlocks * blockSize
    }

    /**
     * 总储存空间大小
     */
    private fun getTotalExternalMemorySize(): Long {
        return if (externalMemoryAvailable()) {
            @Suppress("DEPRECATION") val stat = StatFs(Environment.getExternalStorageDirectory().path)
            @Suppress("DEPRECATION") val blockSize = stat.blockSizeLong
            @Suppress("DEPRECATION") val totalBlocks = stat.blockCountLong
            totalBlocks * blockSize
        } else {
            -1
        }
    }

    private fun getTotalInternalMemorySize(): Long {
        @Suppress("DEPRECATION") val stat = StatFs(Environment.getDataDirectory().path)
        @Suppress("DEPRECATION") val blockSize = stat.blockSizeLong
        @Suppress("DEPRECATION") val totalBlocks = stat.blockCountLong
        return totalBlocks * blockSize
    }

    /**
     * Gives one entry for the data directory, preceded by one for external storage when it is
     * mounted. Both entries carry the name "external".
     */
    private fun getStorageInfoCompat(): List<StorageInfoRemote> {
        val storageInfoList = mutableListOf<StorageInfoRemote>()
        // 扩展存储
        if (externalMemoryAvailable()) {
            storageInfoList.add(
                StorageInfoRemote(
                    name = "external",
                    total = getTotalExternalMemorySize(),
                    free = getAvailableExternalMemorySize()
                )
            )
        }
        // 内部存储
        storageInfoList.add(
            StorageInfoRemote(
                name = "external",
                total = getTotalInternalMemorySize(),
                free = getAvailableInternalMemorySize()
            )
        )
        return storageInfoList
    }

    /**
     * 获取存储卷的挂载路径
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun getPath(context: Context, volume: StorageVolume): String? {
        // On API 30 and up, StorageVolume.getDirectory gives the mount point directly. If it
        // returns null, the older strategies below still run.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            volume.directory?.let { file ->
                return file.absolutePath
            }
        }
        // 方法1: 尝试通过反射调用 getPath 方法
        try {
            // Reflection reaches the getPath method. Any failure, including a missing method or a
            // null return failing the String cast, is swallowed so the next strategy can run.
            val getPathMethod = volume.javaClass.getMethod("getPath")
            return getPathMethod.invoke(volume) as String
        } catch (e: Exception) {
            // 反射调用失败，尝试其他方法
        }

        // 方法2: 尝试通过反射调用 getPathFile 方法
        try {
            val getPathFileMethod = volume.javaClass.getMethod("getPathFile")
            val path = getPathFileMethod.invoke(volume)
            return (path as File).absolutePath
        } catch (e: Exception) {
            // 反射调用失败，尝试其他方法
        }

        // 方法3: 通过样本文件路径推断
        val externalFilesDirs = context.getExternalFilesDirs(null)
        // Goes through this app's external files directories and finds the one on the target
        // volume. It then climbs to parent directories while they still map to the same volume,
        // and takes the last one as the mount point, for example climbing from
        // .../Android/data/pkg/files up to the volume root.
        for (file in externalFilesDirs) {
            val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val storageVolume = storageManager.getStorageVolume(file)
            if (storageVolume != null && storageVolume == volume) {
                // 向上查找直到找到挂载点
                var currentFile: File? = file
                while (currentFile != null) {
                    val parent = currentFile.parentFile ?: break
                    val parentVolume = storageManager.getStorageVolume(parent)
                    if (parentVolume != null && parentVolume == volume) {
                        currentFile = parent
                    } else {
                        break
                    }
                }
                return currentFile?.absolutePath
            }
        }

        // 方法4: 通过 Parcel 获取路径
        try {
            // Writes the volume to a parcel, reads and discards the first string, and returns the
            // second string as the path.
            val parcel = Parcel.obtain()
            volume.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            parcel.readString()
            return parcel.readString()
        } catch (e: Exception) {

        }

        return null
    }

    /**
     * 使用SDK 26及以上API获取存储信息
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun getStorageInfo(): List<StorageInfoRemote> {
        // 获取存储卷列表
        val mStorageManager: StorageManager =
            context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        val storageVolumes = mStorageManager.storageVolumes
        val storageInfoList = mutableListOf<StorageInfoRemote>()
        for (volume in storageVolumes) {
            // A null path makes File(path!!) throw, which the catches turn into 0 for both sizes,
            // and the entry is named "unknown".
            val path = getPath(context, volume)
            val totalSpace = try {
                val file = File(path!!)
                file.totalSpace
            } catch (e: Exception) {
                0L
            }
            val availableSpace = try {
                val file = File(path!!)
                // File.freeSpace counts all unallocated bytes on the volume, not only the bytes
                // this app may use.
                file.freeSpace
            } catch (e: Exception) {
                0L
            }
            storageInfoList.add(
                StorageInfoRemote(
                    name = path ?: "unknown",
                    total = totalSpace,
                    free = availableSpace
                )
            )
        }
        return storageInfoList
    }

}
