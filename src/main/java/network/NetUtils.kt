package network

import com.blankj.utilcode.util.NetworkUtils

object NetUtils {
    /** The device's IPv4 address on its network, or "" when it has none. */
    fun getIpAddress(): String = NetworkUtils.getIPAddress(true)
}
