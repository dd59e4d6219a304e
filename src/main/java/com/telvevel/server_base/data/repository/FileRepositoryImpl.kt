/*
 * Wraps two Room DAOs: one for file content records keyed by md5 and one for catalog entries keyed
 * by path. Most methods forward their arguments directly to these DAOs. The added logic does two
 * things. It handles a null md5 without running a query. It also builds a directory listing from a
 * catalog entry's path and depth.
 */
package com.telvevel.server_base.data.repository

import com.telvevel.server_base.data.data_source.AppDataBase
import com.telvevel.server_base.domain.repository.FileRepository
import com.telvevel.server_base.model.FileCatalog
import com.telvevel.server_base.model.FileCatalogCount
import com.telvevel.server_base.model.FileCatalogReport
import com.telvevel.server_base.model.FileEntity

class FileRepositoryImpl(dataBase: AppDataBase): FileRepository {

    private val fileEntityDao = dataBase.fileEntityDao()
    private val fileCatalogDao = dataBase.fileCatalogDao()

    /**
     * A null md5 returns null straight away, without calling the DAO.
     */
    override suspend fun getFileRecord(md5: String?): FileEntity? {
        return md5?.let {
            fileEntityDao.getFileRecord(it)
        }
    }

    override suspend fun getFileRecord(md5s: Array<String>): List<FileEntity> {
        return fileEntityDao.getFileRecord(md5s)
    }

    override suspend fun insertFileEntity(entity: FileEntity): Long {
        return fileEntityDao.insert(entity)
    }

    override suspend fun deleteFileEntity(vararg entity: FileEntity) {
        fileEntityDao.delete(*entity)
    }

    override suspend fun getFileCatalogByPath(path: String): FileCatalog? {
        return fileCatalogDao.getFile(path)
    }

    override suspend fun getFileCatalogByPath(path: Array<String>): List<FileCatalog> {
        return fileCatalogDao.getFile(path)
    }

    /**
     * A null md5 gives an empty list instead of null, and no query is run.
     */
    override suspend fun getFileCatalogByMd5(md5: String?): List<FileCatalog> {
        return md5?.let {
            fileCatalogDao.getFileByMd5(it)
        } ?: listOf()
    }

    override suspend fun insertFileCatalog(catalog: FileCatalog): Long {
        return fileCatalogDao.insert(catalog)
    }

    override suspend fun deleteFileCatalog(vararg catalog: FileCatalog) {
        fileCatalogDao.delete(*catalog)
    }

    /**
     * Lists only direct children, meaning entries under catalog.path one level deeper; for
     * example, a directory at depth 2 lists the entries at depth 3.
     */
    override suspend fun listFileCatalogByPath(catalog: FileCatalog): List<FileCatalog> {
        return fileCatalogDao.listFile(fileDir = catalog.path, depth = catalog.dirDepth + 1)
    }

    override suspend fun getFileCatalogCountByPath(path: String): FileCatalogCount? {
        return fileCatalogDao.getFileCountByPath(path)
    }

    override suspend fun getFileCatalogCountByMd5(md5: String?): FileCatalogCount? {
        // A null md5 gives a count object holding 0 instead of querying, so callers get a count
        // rather than null for that case.
        return if (md5 != null) {
            fileCatalogDao.getFileCountByMd5(md5)
        }else{
            FileCatalogCount(0)
        }
    }
    override suspend fun insertAllFileCatalog(catalogs: List<FileCatalog>) {
        // Spreads the list into an array to match the DAO's vararg insert.
        fileCatalogDao.insertAll(*catalogs.toTypedArray())
    }

    override suspend fun getAllFileCatalogStartWith(
        fileDir: String,
        namePrefix: String,
        depth: Int
    ): List<FileCatalog> {
        // The arguments go to the DAO's same-name query unchanged, so how namePrefix and depth are
        // matched depends on that query.
        return fileCatalogDao.getSameNameFiles(fileDir, namePrefix, depth)
    }

    override suspend fun getAllFileRecordWithReport(): List<FileCatalog> {
        return fileCatalogDao.getAllFileRecordWithReport()
    }

    override suspend fun updateReportStatus(vararg report: FileCatalogReport) {
        // Applies every given report status change through a single DAO call.
        return fileCatalogDao.updateReportStatus(*report)
    }
}
