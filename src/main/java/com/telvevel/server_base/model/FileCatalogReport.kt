/*
 * Room projection pairing a catalogued path with its report_mark value.
 */
package com.telvevel.server_base.model

import androidx.room.ColumnInfo

data class FileCatalogReport(
    @ColumnInfo(name = "path") val path: String = "",
    @ColumnInfo(name = "report_mark") val reportMark: Int = 0
)
