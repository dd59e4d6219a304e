/*
 * Records in the repository every directory along a slash-separated path that has no catalog entry
 * yet. Unless strict mode skips it, write permission is checked first. Each segment is then looked
 * up or built with one shared timestamp, and the new records are inserted together in one batch.
 */
package com.telvevel.server_base.domain.user_case.file.operation

import com.telvevel.base.util.time.getCurrentTime
import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.repository.FileRepository
import com.telvevel.server_base.domain.user_case.file.GetFilePathUseCase
import com.telvevel.server_base.domain.user_case.file.permission.FilePermissionUseCase
import com.telvevel.server_base.model.FileCatalog
import com.telvevel.server_base.model.isWritable
import timber.log.Timber

class MkdirUseCase(
    val filePermissionUseCase: FilePermissionUseCase,
    val getFilePathUseCase: GetFilePathUseCase,
    val fileRepository: FileRepository,
) {
    suspend operator fun invoke(user: String, path: String, isStrict: Boolean = false) {
        try {
            // Passing isStrict as true skips the permission check entirely.
            if (!isStrict && !filePermissionUseCase(path, user).isWritable) {
                throw UseCaseException("没有写入权限", 20002)
            }
            // All records built in this call share this one timestamp, which the filter below uses
            // to pick them out.
            val currentTime = getCurrentTime()
            val stringBuilder = StringBuilder("/") //路径构建器
            // Empty segments are dropped, so "/a//b/" gives the directories "/a/" and "/a/b/".
            val newFileCatalog = path.trim('/').split("/").mapNotNull { dir ->
                if (dir.isEmpty()) {
                    return@mapNotNull null
                }
                // The builder is read before appending, so this holds the parent, e.g. "/a/" for
                // "/a/b/".
                val parentPath = stringBuilder.toString()
                stringBuilder.append("$dir/")
                val dirPath = stringBuilder.toString()
                // Gives "/a/" depth 0 and "/a/b/" depth 1.
                val level = (dirPath.count { it == '/' } - 2).coerceAtLeast(0)
                // An existing record is reused instead of being created again.
                fileRepository.getFileCatalogByPath(dirPath)?:FileCatalog(
                    dirPath = parentPath,
                    owner = user,
                    name = dir,
                    path = dirPath,
                    dirDepth = level,
                    createTime = currentTime
                )
            }.filter { it.createTime == currentTime } //只保留本次新建的文件夹记录
            if (newFileCatalog.isNotEmpty()) {
                Timber.tag("NetFileUseCase").i("WriteFileUseCase(user:$user, path:$path): 文件记录对应的文件夹不存在，创建文件夹记录 -> new:${newFileCatalog.joinToString { it.path }}")
                fileRepository.insertAllFileCatalog(newFileCatalog)
            }
        } catch (e: Exception) {
            Timber.tag("NetFileUseCase").e(e, "${javaClass.name}, user:$user, path:$path")
            // The exception is rethrown after logging, so callers still see the failure.
            throw e
        }
    }
}
