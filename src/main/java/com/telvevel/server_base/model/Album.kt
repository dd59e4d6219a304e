/*
 * Room entity for the album table, also read and written by Gson; id and subType lack
 * SerializedName, so Gson uses their field names.
 */
package com.telvevel.server_base.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * The unique index allows only one row per owner, space, name and sub_type, so a duplicate insert
 * conflicts.
 */
@Entity(
    tableName = "album",
    indices = [Index(
        value = ["owner", "space", "name",  "sub_type"],
        unique = true
    )]
)
data class Album (
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id") val id:Long = 0,
    @ColumnInfo(name = "owner") @SerializedName("owner") val owner: String = "",
    @ColumnInfo(name = "space") @SerializedName("space") val space: String = "",
    @ColumnInfo(name = "name") @SerializedName("name") val name: String = "",
    @ColumnInfo(name = "sub_type") val subType:String = ""

)
