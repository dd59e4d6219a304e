/*
 * Room migration from schema 4 to 5 that adds a non-null report_mark integer column to
 * file_catalog, with 0 for existing rows.
 */
package com.telvevel.server_base.data.data_source.merge

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE file_catalog ADD COLUMN report_mark INTEGER NOT NULL DEFAULT 0")
    }
}
