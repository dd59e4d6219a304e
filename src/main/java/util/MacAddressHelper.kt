package util

import android.content.Context
import android.net.wifi.WifiManager
import java.net.NetworkInterface

/**
 * The device's MAC address and the Wi-Fi switch, as GetDeviceInfoUseCase calls them.
 */
object MacAddressHelper {

    /** The first non-zero hardware address, wlan0 first, other than [except]; null if none. */
    fun getMacAddress(except: Any?): String? = try {
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .sortedByDescending { it.name == "wlan0" }
            .mapNotNull { it.hardwareAddress?.takeIf { mac -> mac.size == 6 && mac.any { b -> b != 0.toByte() } } }
            .map { mac -> mac.joinToString(":") { "%02x".format(it) } }
            .firstOrNull { it != except && it != "02:00:00:00:00:00" }
    } catch (e: Exception) {
        null
    }

    @Suppress("DEPRECATION")
    fun setWifiEnabled(enabled: Boolean) {
        (AppContextHolder.get().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?)
            ?.isWifiEnabled = enabled
    }
}
