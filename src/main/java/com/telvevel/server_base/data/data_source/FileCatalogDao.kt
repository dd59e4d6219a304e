package com.telvevel.server_base.data.data_source

import androidx.room.Dao
import com.telvevel.server_base.model.FileCatalog
import com.telvevel.server_base.model.FileCatalogCount
import com.telvevel.server_base.model.FileCatalogReport

/** The `file_catalog` table, keyed by path; implemented by app.dao.FileCatalogDaoImpl. */
@Dao
interface FileCatalogDao {
    suspend fun getFile(path: String): FileCatalog?

    suspend fun getFile(paths: Array<String>): List<FileCatalog>

    suspend fun getFileByMd5(md5: String): List<FileCatalog>

    /** Insert or replace. */
    suspend fun insert(catalog: FileCatalog): Long

    suspend fun insertAll(vararg catalogs: FileCatalog)

    suspend fun delete(vararg catalogs: FileCatalog)

    /** The rows below fileDir at the given depth. */
    suspend fun listFile(fileDir: String, depth: Int): List<FileCatalog>

    suspend fun getFileCountByPath(path: String): FileCatalogCount?

    suspend fun getFileCountByMd5(md5: String): FileCatalogCount?

    /** The rows below fileDir at the given depth whose name starts with namePrefix. */
    suspend fun getSameNameFiles(fileDir: String, namePrefix: String, depth: Int): List<FileCatalog>

    suspend fun getAllFileRecordWithReport(): List<FileCatalog>

    /** Sets report_mark of the rows with these paths. */
    suspend fun updateReportStatus(vararg reports: FileCatalogReport)
}
