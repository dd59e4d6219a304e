/*
 * Single-column Room result that maps a query's "count" column to an Int.
 */
package com.telvevel.server_base.model

import androidx.room.ColumnInfo

data class FileCatalogCount(
    @ColumnInfo(name = "count") val count: Int = 0
)
