package com.telvevel.server_base.data.data_source

import androidx.room.Dao
import com.telvevel.server_base.model.FileEntity

/** The `file_entity` table, keyed by md5; implemented by app.dao.FileEntityDaoImpl. */
@Dao
interface FileEntityDao {
    /** Insert or replace. */
    suspend fun insert(data: FileEntity): Long

    suspend fun insertAll(vararg dataArray: FileEntity)

    suspend fun delete(vararg dataArray: FileEntity)

    suspend fun getFileRecord(md5: String): FileEntity?

    suspend fun getFileRecord(md5s: Array<String>): List<FileEntity>

    suspend fun getAllFileRecord(): List<FileEntity>
}
