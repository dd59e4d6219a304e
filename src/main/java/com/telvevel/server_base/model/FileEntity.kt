/*
 * Room row for stored content keyed by md5, holding its path, size, MIME type, thumbnail path and
 * times, with CommonExtraInfo's fields embedded as extra columns.
 */
package com.telvevel.server_base.model

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.telvevel.base.util.time.currentTime
import com.telvevel.protocol.model.response.CommonExtraInfo

@Entity(
    tableName = "file_entity",
    indices = [Index("time")]
)
/**
 * The column for mimeType is named "mine_type", so raw queries must use that name; timestamps
 * default to currentTime at construction.
 */
data class FileEntity(
    @ColumnInfo(name = "md5") @PrimaryKey val md5: String = "",
    @ColumnInfo(name = "path") val path: String = "",
    @ColumnInfo(name = "size") val size: Long = 0L,
    @ColumnInfo(name = "mine_type") val mimeType: String = "",
    @ColumnInfo(name = "thumbnail_path") val thumbnailPath: String = "",
    @ColumnInfo(name = "create_time") val createTime: Long = currentTime,
    @ColumnInfo(name = "update_time") val updateTime: Long = createTime,
    @Embedded val extra: CommonExtraInfo = CommonExtraInfo(),
)
