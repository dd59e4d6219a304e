/*
 * Album record read from JSON through the Gson field names and passed between Android components
 * as a Parcelable generated by Parcelize.
 */
package com.telvevel.protocol.model.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Absent text fields default to empty and numbers to zero, while file and sub-album lists stay
 * null; sub-albums nest recursively.
 */
@Parcelize
data class RemoteAlbum(
    @SerializedName("id")
    val id: Long = 0,
    @SerializedName("owner")
    val owner: String = "",
    @SerializedName("space")
    val space: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("sub_type")
    val subType: String = "",
    @SerializedName("count")
    val count: Int = 0,
    @SerializedName("list")
    val list: MutableList<RemoteFile>? = null,
    @SerializedName("sub_album")
    val subAlbum: MutableList<RemoteAlbum>? = null,
) : Parcelable
