/*
 * Parcelable Room entity recording one user's access to an absolute path, keyed by user and
 * absolutePath, so each pair has one row.
 */
package com.telvevel.server_base.model

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import kotlinx.parcelize.Parcelize

/**
 * base 路径鉴权
 */
@Parcelize
@Entity(
    tableName = "store_auth",
    primaryKeys = ["user","absolutePath"],
    indices = [Index(value = ["absolutePath"])]
)
/**
 * auth holds a FileAuth constant name, defaulting to NO_ACCESS, and relativePath defaults to the
 * root.
 */
data class DirAuth constructor(
    @ColumnInfo(name = "user")
    val user : String,
    @ColumnInfo(name = "owner")
    val owner : String,
    @ColumnInfo(name = "absolutePath")
    val absolutePath : String,
    @ColumnInfo(name = "relativePath")
    val relativePath : String = "/",
    @ColumnInfo(name = "auth")
    val auth : String = FileAuth.NO_ACCESS.name
) : Parcelable
{
}
