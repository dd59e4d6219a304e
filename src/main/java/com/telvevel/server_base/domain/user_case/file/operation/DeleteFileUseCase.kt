/*
 * Deletes a user's file catalog entries, removes the stored file and thumbnail from disk once no
 * catalog entry with the same MD5 remains, and drops album references to the deleted paths. The
 * invoke entry point picks one of two routes. A single path goes through a strict route that
 * throws on a missing permission, a missing entry or a folder, and returns null. Any other number
 * of paths goes through a batch route that returns the count deleted.
 */
package com.telvevel.server_base.domain.user_case.file.operation

import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.repository.AlbumRepository
import com.telvevel.server_base.domain.repository.FileRepository
import com.telvevel.server_base.domain.user_case.file.permission.FilePermissionUseCase
import com.telvevel.server_base.model.FileCatalog
import com.telvevel.server_base.model.isWritable

import timber.log.Timber

import java.io.File

class DeleteFileUseCase(
    private val filePermissionUseCase: FilePermissionUseCase,
    private val fileRepository: FileRepository,
    private val albumRepository: AlbumRepository
) {

    /**
     * Catalog rows are deleted before the MD5 counts are read, so a count of zero means no entry
     * remains. For example, if two deleted paths share MD5 X and nothing else uses X, X is counted
     * once and its stored file is removed once.
     */
    private suspend fun deleteFiles(username: String, paths: Array<String>): Int {
        // Paths the user cannot write and folders are dropped without an error, so the returned
        // count can be lower than the number of paths given.
        val writablePaths = paths.filter { path ->
            val permission = filePermissionUseCase.invoke(path, username)
            permission.isWritable
        }.toTypedArray()
        val records = fileRepository.getFileCatalogByPath(writablePaths).filter { !it.isDir }
        fileRepository.deleteFileCatalog(*records.toTypedArray())
        // Grouping by MD5 means each hash is queried once, even when several deleted entries share
        // it.
        val map = mutableMapOf<String, MutableList<FileCatalog>>()
        records.forEach { f ->
            map.getOrPut(f.fileMd5) { mutableListOf() }.add(f)
        }
        val noRef = mutableListOf<String>()
        map.keys.toList().forEach { md5 ->
            val count = fileRepository.getFileCatalogCountByMd5(md5)
            // A null count result is not treated as unreferenced, so that content stays on disk.
            if (count?.count == 0) {
                noRef.add(md5)
            }
        }
        val recordList = fileRepository.getFileRecord(noRef.toTypedArray())
        recordList.forEach { record ->
            File(record.thumbnailPath).delete()
            File(record.path).delete()
        }
        fileRepository.deleteFileEntity(*recordList.toTypedArray())
        // Album references are looked up by the paths of the deleted non-folder records only.
        val ref = albumRepository.getAlbumRefByFile(records.map { it.path }.toTypedArray())
        if (ref.isNotEmpty()) {
            albumRepository.deleteRef(ref)
        }
        return records.size
    }

    private suspend fun deleteSingleFile(username: String, path: String) {
        try {
            val permission = filePermissionUseCase.invoke(path, username)
            if (!permission.isWritable) throw UseCaseException("没有删除权限", 20002)
            val file = fileRepository.getFileCatalogByPath(path) ?: throw UseCaseException("文件不存在", 20002)
            if (file.isDir) throw UseCaseException("暂不支持删除文件夹", 20002)
            // This is read before the delete on the next lines, so a size of 1 means this entry
            // was the only holder of that MD5.
            val fileMd5Count = fileRepository.getFileCatalogByMd5(file.fileMd5)
            Timber.tag("NetFileUseCase").i("删除文件记录($username, $path): $file")
            fileRepository.deleteFileCatalog(file)
            // The stored file is removed only when this catalog entry was its last reference
            val entity = if (fileMd5Count.size == 1) {
                fileRepository.getFileRecord(file.fileMd5)
            } else {
                null
            }
            if (entity != null) {
                File(entity.thumbnailPath).delete()
                File(entity.path).delete()
                fileRepository.deleteFileEntity(entity)
                Timber.tag("NetFileUseCase").i("删除文件实体($username, $path): $entity")
            }
            val ref = albumRepository.getAlbumRefByFile(file.path)
            if (ref.isNotEmpty()) {
                albumRepository.deleteRef(ref)
            }
        } catch (e: Exception) {
            // Logs the failure and rethrows, so callers still receive the UseCaseException or
            // storage error.
            Timber.tag("NetFileUseCase").e(e, "${this.javaClass.name}, user:$username, path:$path")
            throw e
        }

    }

    suspend operator fun invoke(username: String?, path: Array<String>): Int? {
        if (username == null) throw UseCaseException("用户不存在")
        // With ["a"], the strict route runs and the result is null. With ["a","b"] or an empty
        // array, the batch route returns a count.
        return if (path.size == 1) {
            deleteSingleFile(username, path.first())
            null
        } else {
            deleteFiles(username, path)
        }
    }
}
