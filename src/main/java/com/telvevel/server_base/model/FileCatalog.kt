/*
 * Room row for one catalogued path, keyed by the path, holding its owner, parent directory, depth,
 * md5, MIME type, times and yyyy-MM-dd date strings.
 */
package com.telvevel.server_base.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.telvevel.base.util.time.formatTime
import kotlin.collections.getOrNull

/**
 * Date strings are derived only at construction, so copy() with a new updateTime keeps the old
 * formatUpdateTime unless that is passed too.
 */
@Entity(tableName = "file_catalog")
data class FileCatalog(
    @ColumnInfo(name = "path") @PrimaryKey val path: String = "",
    @ColumnInfo(name = "owner") val owner: String = "",
    @ColumnInfo(name = "name") val name: String = "",
    @ColumnInfo(name = "dir_path") val dirPath: String = "/",
    @ColumnInfo(name = "dir_depth") val dirDepth: Int = 0,
    @ColumnInfo(name = "file_md5") val fileMd5: String = "",
    @ColumnInfo(name = "mime_type") val mimeType: String = "",
    @ColumnInfo(name = "create_time") val createTime: Long = 0L,
    @ColumnInfo(name = "update_time") val updateTime: Long = createTime,
    @ColumnInfo(name = "report_mark") val reportMark: Int = 0,
    @ColumnInfo(name = "format_create_time") val formatCreateTime: String = createTime.formatTime("yyyy-MM-dd"),
    @ColumnInfo(name = "format_update_time") val formatUpdateTime: String = updateTime.formatTime("yyyy-MM-dd"),
) {
    val isDir get() = path.endsWith("/")
    /**
     * Second '/' segment: "/docs/a.txt" gives "docs"; a path without '/' gives null.
     */
    val space get() = path.split("/").getOrNull(1)
}
