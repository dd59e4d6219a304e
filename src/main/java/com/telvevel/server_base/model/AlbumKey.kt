package com.telvevel.server_base.model

import androidx.room.ColumnInfo

/**
 * 专辑key
 */
data class AlbumKey constructor(
    @ColumnInfo(name = "id")
    val id : Long = 0,

    ) {
}
