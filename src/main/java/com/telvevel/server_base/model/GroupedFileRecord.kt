package com.telvevel.server_base.model

import androidx.room.ColumnInfo
import androidx.room.Embedded

/**
 * 分组媒体文件
 */
data class GroupedFileRecord(
    @ColumnInfo("formatDate")
    val formatDate: String,
    @ColumnInfo("group_item_count")
    val itemCount: Int,
    /** 相册ID */
    @ColumnInfo(name = "album_id")
    val albumId: Long? = null,
    /** 媒体信息 */
    @Embedded
    val catalog: FileCatalog
)
