/*
 * Describes one user record that Room keeps in the user table, Gson maps under the listed JSON
 * keys, and Android can pass as a Parcelable; the avatar can be re-based onto another server.
 */
package com.telvevel.protocol.model

import android.net.Uri
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The unique index on account means no two stored rows may share an account value.
 */
@Entity(tableName = "user", indices = [Index(value = ["account"], unique = true)])
@Parcelize
data class StoreUser(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @SerializedName("avatar") @ColumnInfo(name = "avatar") val avatar: String? = null,
    @SerializedName("name") @ColumnInfo(name = "name") val name: String? = null,
    @SerializedName("phone") @ColumnInfo(name = "phone") val phone: String? = null,
    @SerializedName("account") @ColumnInfo(name = "account") val account: String,
    @SerializedName("pwd") @ColumnInfo(name = "pwd") val password: String? = null,
    @SerializedName("isAdmin") @ColumnInfo(name = "isAdmin") val isAdmin: Boolean = false,
    @SerializedName("create_time") @ColumnInfo(name = "create_time") val createTime: Long = 0,
    @SerializedName("update_time") @ColumnInfo(name = "update_time") val updateTime: Long = 0,
): Parcelable {
    /** Rebuilds the avatar address on the given base URL, keeping the avatar's path and query. */
    fun getAvatarPath(remoteURL: String?): String? {
        // With no base URL the stored avatar comes back unchanged, null included.
        if(remoteURL == null) return avatar
        return try {
            avatar?.let {
                val uri = Uri.parse(it)
                "${remoteURL.trimEnd('/')}/${uri.path?.trimStart('/').orEmpty()}${uri.query?.let { "?$it" }.orEmpty()}"
            }
        } catch (e: Exception){
            // Any parse failure falls back to the stored avatar.
            avatar
        }
    }
}
