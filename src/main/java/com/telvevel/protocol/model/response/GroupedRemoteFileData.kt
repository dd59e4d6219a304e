/*
 * Holds one group of remote files, keyed by optional year, month, day or album, with a count and
 * file list; isTitle has no JSON name annotation.
 */
package com.telvevel.protocol.model.response

import com.google.gson.annotations.SerializedName

data class GroupedRemoteFileData(
    @SerializedName("year") val year: Int? = null,
    @SerializedName("month") val month: Int? = null,
    @SerializedName("day") val day: Int? = null,
    @SerializedName("album") val album: Long? = null,
    @SerializedName("count") val count: Int,
    @SerializedName("list") val list: List<RemoteFile> = emptyList(),
    var isTitle: Boolean = false
)
