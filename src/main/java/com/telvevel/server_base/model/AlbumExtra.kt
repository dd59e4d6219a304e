/*
 * Room query row: a nullable embedded Album plus catalog_path and count columns.
 */
package com.telvevel.server_base.model

import androidx.room.ColumnInfo
import androidx.room.Embedded

data class AlbumExtra(
    @Embedded val album:Album?,
    @ColumnInfo(name = "catalog_path") val catalogPath:String? = null,
    @ColumnInfo(name = "count") val count:Int = 0
)
