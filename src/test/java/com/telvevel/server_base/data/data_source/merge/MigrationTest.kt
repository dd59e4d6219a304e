/*
 * Builds a current database through AppComponentModule, strips it by hand back to the version 4
 * shape, then reopens it so the migrations run, and checks what they fill in. Dropping
 * room_master_table removes the identity hash Room stored, so the edited file is not checked
 * against it. Setting the version to 4 makes Room migrate from there up to 6.
 */
package com.telvevel.server_base.data.data_source.merge

import android.database.sqlite.SQLiteDatabase
import com.telvevel.server_base.data.repository.FileRepositoryImpl
import com.telvevel.server_base.data.repository.UserRepositoryImpl
import com.telvevel.server_base.di.AppComponentModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MigrationTest {
    @Test
    fun opensAVersion4DatabaseAsVersion6() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // version 4: the tables of 6 without user's times and file_catalog's report_mark
        AppComponentModule().provideDatabase(context).apply { openHelper.writableDatabase; close() }
        SQLiteDatabase.openDatabase(context.getDatabasePath("nas_server.db").path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("DROP TABLE room_master_table")
            it.execSQL("ALTER TABLE user DROP COLUMN create_time")
            it.execSQL("ALTER TABLE user DROP COLUMN update_time")
            it.execSQL("ALTER TABLE file_catalog DROP COLUMN report_mark")
            // One admin user and one catalog row give the migrations existing data to fill: the
            // user lacks both times and the row lacks report_mark.
            it.execSQL("INSERT INTO user (account, isAdmin) VALUES ('admin', 1)")
            it.execSQL("INSERT INTO file_catalog VALUES ('/share_admin/a.jpg', 'admin', 'a.jpg', '/share_admin/', 1, 'm1', 'image/jpeg', 1, 1, '2024-01-01', '2024-01-01')")
            it.version = 4
        }

        val db = AppComponentModule().provideDatabase(context)
        val admin = UserRepositoryImpl(db).getAdminUser()!!
        // The migration gives an existing user one creation and update time, greater than 0.
        assertTrue(admin.createTime > 0 && admin.updateTime == admin.createTime)
        // An existing catalog row gets report_mark 0.
        assertEquals(0, FileRepositoryImpl(db).getFileCatalogByPath("/share_admin/a.jpg")?.reportMark)
        assertEquals(6, db.openHelper.readableDatabase.version)
        db.close()
    }
}
