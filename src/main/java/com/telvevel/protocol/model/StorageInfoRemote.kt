/*
 * Describes one storage volume by name, with its total and free sizes as longs.
 */
package com.telvevel.protocol.model

import com.google.gson.annotations.SerializedName

data class StorageInfoRemote(@SerializedName("name") val name: String, @SerializedName("total") val total: Long, @SerializedName("free") val free: Long)
