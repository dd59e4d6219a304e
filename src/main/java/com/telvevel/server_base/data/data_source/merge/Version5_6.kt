/*
 * Room migration from schema 5 to 6 that adds non-null create_time and update_time columns to the
 * user table.
 */
package com.telvevel.server_base.data.data_source.merge

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.telvevel.base.util.time.currentTime

val MIGRATION_5_6 = object : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Read once so that both new columns share one timestamp, which is written into the SQL as
        // a fixed literal default.
        val currentTime = currentTime
        database.execSQL("ALTER TABLE user ADD COLUMN create_time INTEGER NOT NULL DEFAULT $currentTime")
        database.execSQL("ALTER TABLE user ADD COLUMN update_time INTEGER NOT NULL DEFAULT $currentTime")
    }
}
