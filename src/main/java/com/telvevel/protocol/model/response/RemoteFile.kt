/*
 * Holds one remote file's metadata, read from the API by Gson and passable between Android
 * components as a Parcelable. Fields missing from the JSON fall back to empty strings, zero or an
 * empty album list. The path helpers keep only the path part of the stored URL, put it under a
 * caller-chosen domain and may add a token. The MIME helpers sort entries into images and videos.
 */
package com.telvevel.protocol.model.response

import android.net.Uri
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.util.Locale

/**
 * 接口返回的远程文件信息。
 */
@Parcelize
data class RemoteFile(
    @SerializedName("year")
    val year: Int,

    @SerializedName("month")
    val month: Int,

    @SerializedName("day")
    val day: Int,

    @SerializedName("name")
    val name: String,

    @SerializedName("path")
    val path: String = "",

    @SerializedName("md5")
    val fileMd5: String = "",

    @SerializedName("full_path")
    val fullPath: String = "",

    @SerializedName("thumbnail_path")
    val thumbnailPath: String = "",

    @SerializedName("size")
    val size: Long = 0L,

    @SerializedName("upload_time")
    val uploadTime: Long = 0L,

    @SerializedName("mime_type")
    val mimeType: String = "",

    @SerializedName("album")
    val albumIds: List<Long> = listOf(),

    @SerializedName("extra")
    val extra: CommonExtraInfo? = null
) : Parcelable {
    /**
     * @param domainName 与fullPath的路径部分拼接的域名，为null时直接返回fullPath
     * @param token 不为null时以"?token="参数拼接到结果末尾
     */
    fun getFullPath(domainName: String?,token:String?=null): String {
        // With no domain, the stored value is returned as is, and no token is added.
        return if (domainName == null) {
            fullPath
        } else {
            try {
                val uri = Uri.parse(fullPath)
                if(token == null) {
                    domainName.trimEnd('/') + '/' + uri.path?.trimStart('/').orEmpty()
                } else {
                    // The token is appended without URL encoding.
                    domainName.trimEnd('/') + '/' + uri.path?.trimStart('/').orEmpty()+"?token=$token"
                }
            } catch (e: Exception) {
                // If parsing throws, the raw stored path is returned and the domain and token are
                // ignored.
                fullPath
            }
        }
    }

    /**
     * Applies the same rules as getFullPath, but to thumbnailPath.
     */
    fun getThumbnailPath(domainName: String?,token:String?=null): String {
        return if (domainName == null) {
            thumbnailPath
        } else {
            try {
                val uri = Uri.parse(thumbnailPath)
                if(token == null) {
                    domainName.trimEnd('/') + '/' + uri.path?.trimStart('/').orEmpty()
                } else {
                    domainName.trimEnd('/') + '/' + uri.path?.trimStart('/').orEmpty()+"?token=$token"
                }
            } catch (e: Exception) {
                thumbnailPath
            }
        }
    }

    /**
     * Matches the prefix regardless of case. An empty mimeType is neither image nor video.
     */
    fun isImage(): Boolean {
        return mimeType.lowercase(Locale.ROOT).startsWith("image/")
    }

    fun isVideo(): Boolean {
        return mimeType.lowercase(Locale.ROOT).startsWith("video/")
    }
}
