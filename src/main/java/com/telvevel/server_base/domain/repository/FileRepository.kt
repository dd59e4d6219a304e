/*
 * Declares storage for two kinds of record: FileEntity looked up by md5, and FileCatalog looked up
 * by path or md5, with counts, listings and report marks.
 */
package com.telvevel.server_base.domain.repository

import com.telvevel.server_base.model.FileCatalog
import com.telvevel.server_base.model.FileCatalogCount
import com.telvevel.server_base.model.FileCatalogReport
import com.telvevel.server_base.model.FileEntity

interface FileRepository {
    /** Looks the entity up by its md5. */
    suspend fun getFileRecord(md5: String?): FileEntity?

    suspend fun getFileRecord(md5s: Array<String>): List<FileEntity>

    suspend fun insertFileEntity(entity: FileEntity): Long

    suspend fun deleteFileEntity(vararg entity: FileEntity)

    suspend fun getFileCatalogByPath(path: String): FileCatalog?

    suspend fun getFileCatalogByPath(path: Array<String>): List<FileCatalog>

    suspend fun getFileCatalogByMd5(md5: String?): List<FileCatalog>

    suspend fun insertFileCatalog(catalog: FileCatalog): Long

    suspend fun deleteFileCatalog(vararg catalog: FileCatalog)

    /**
     * Takes a whole FileCatalog, where FileCatalogDao.listFile takes a directory and a depth.
     */
    suspend fun listFileCatalogByPath(catalog: FileCatalog): List<FileCatalog>

    suspend fun getFileCatalogCountByPath(path: String): FileCatalogCount?

    suspend fun getFileCatalogCountByMd5(md5: String?): FileCatalogCount?

    suspend fun insertAllFileCatalog(catalogs: List<FileCatalog>)

    /**
     * Its parameters match FileCatalogDao.getSameNameFiles, so the same directory, prefix and
     * depth rules apply.
     */
    suspend fun getAllFileCatalogStartWith(fileDir: String, namePrefix: String, depth: Int): List<FileCatalog>

    suspend fun getAllFileRecordWithReport(): List<FileCatalog>

    /**
     * As in FileCatalogDao.updateReportStatus, each report names a row by path and sets its
     * report_mark.
     */
    suspend fun updateReportStatus(vararg report: FileCatalogReport)
}
