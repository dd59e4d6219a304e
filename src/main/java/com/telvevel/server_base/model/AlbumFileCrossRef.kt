/*
 * Room join table linking an album to files by catalog path, keeping each file's MD5, owner and
 * space.
 */
package com.telvevel.server_base.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * The composite key allows one row per path in each album, and each side has its own index.
 */
@Entity(
    tableName = "album_file_ref",
    primaryKeys = ["album_id","catalog_path",],
    indices = [Index(value = ["catalog_path"]), Index(value = ["album_id"])]
)
data class AlbumFileCrossRef (
    @ColumnInfo("album_id") val albumId: Long = 0L,
    @ColumnInfo("catalog_path") val catalogPath:String = "",
    @ColumnInfo("file_md5") val fileMd5:String = "",
    @ColumnInfo("owner") val owner: String = "",
    @ColumnInfo("space") val albumSpace : String = ""
)
