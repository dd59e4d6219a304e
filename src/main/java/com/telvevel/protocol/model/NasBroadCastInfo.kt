/*
 * Holds a NAS device's details as mapped by Gson from JSON keys, with a derived HTTP address and
 * platform checks.
 */
package com.telvevel.protocol.model

import com.google.gson.annotations.SerializedName
import java.util.Locale

data class NasBroadCastInfo(
    @SerializedName("identify")
    val identify: String = "",
    @SerializedName("nas_id")
    val nasId: String = "",
    @SerializedName("app")
    val app: String = "mobile_nas",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("model")
    val model: String = "",
    @SerializedName("platform")
    val platform: String = "",
    @SerializedName("port")
    val httpPort: Int = -1,
    @SerializedName("ip")
    val ip: String = "",
    @SerializedName("storage")
    val storage: List<StorageInfoRemote> = emptyList()
) {
    val httpHost get() = "http://$ip:$httpPort"

    /**
     * Matches case-insensitively by lowercasing the platform string in the default locale.
     */
    fun isAndroid() = platform.lowercase(Locale.getDefault()) == "android"
    fun isIos() = platform.lowercase(Locale.getDefault()) == "ios"
}
