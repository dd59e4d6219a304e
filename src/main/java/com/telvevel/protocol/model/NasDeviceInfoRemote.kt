/*
 * Holds one NAS device's description as mapped by Gson: its identifiers, network address with FTP,
 * SMB and HTTP ports, hardware and software details, and a list of storage volumes.
 */
package com.telvevel.protocol.model

import com.google.gson.annotations.SerializedName

/**
 * JSON keys mix snake case (nas_id, mac_address) and camel case (ftpPort); only name and admin are
 * nullable, and storage is an empty list when omitted in Kotlin calls.
 */
data class NasDeviceInfoRemote(
        @SerializedName("id") val id: String,
        @SerializedName("nas_id") val nasId: String,

        @SerializedName("name") val name: String?,
        @SerializedName("admin") val admin: String?,
        @SerializedName("address") val address: String,
        @SerializedName("ftpPort") val ftpPort: Int,
        @SerializedName("smbPort") val smbPort: Int,
        @SerializedName("httpPort") val httpPort: Int,

        @SerializedName("platform") val platform: String,
        @SerializedName("model") val model: String,
        @SerializedName("mac_address") val macAddress: String,
        @SerializedName("abis") val abis: String,
        @SerializedName("manufacturer") val manufacturer: String,
        @SerializedName("version") val version: String,
        @SerializedName("storage") val storage: List<StorageInfoRemote> = emptyList()
)
