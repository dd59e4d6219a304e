/*
 * Moves or copies file records by writing FileCatalog entries through the repository. Permissions
 * are checked first with the permission use case, and the destination directory is created with
 * the mkdir use case. The single-file path keeps the destination path it is given. The multi-file
 * path places each source in one shared folder and appends a "(n)" suffix when a name is already
 * taken. Every failure is logged with the user and paths, then rethrown.
 */
package com.telvevel.server_base.domain.user_case.file.operation

import com.telvevel.base.util.time.formatTime
import com.telvevel.base.util.time.getCurrentTime
import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.repository.FileRepository
import com.telvevel.server_base.domain.user_case.file.permission.FilePermissionUseCase
import com.telvevel.server_base.model.FileCatalog
import com.telvevel.server_base.model.isReadable
import com.telvevel.server_base.model.isWritable

import timber.log.Timber

class MoveFileUseCase(
    private val filePermissionUseCase: FilePermissionUseCase,
    private val mkdirUseCase: MkdirUseCase,
    private val fileRepository: FileRepository,
) {

    /**
     * Source readability, destination writability and the absence of a record at dst are all
     * checked before mkdir runs, so a refused move creates no directory. The new record keeps
     * every other field of the source.
     */
    suspend operator fun invoke(user: String, src: String, dst: String, deleteSrc: Boolean) {
        try {
            if (!filePermissionUseCase.invoke(src, user).isReadable) {
                throw UseCaseException("没有读取权限", 20002)
            }

            if (!filePermissionUseCase.invoke(dst, user).isWritable) {
                throw UseCaseException("没有写入权限", 20002)
            }

            if (fileRepository.getFileCatalogByPath(dst) != null) {
                throw UseCaseException("目标文件已存在", 20002)
            }

            // dst must contain '/'; otherwise lastIndexOf gives -1 and substring throws. For
            // "/a/b/c.txt" this yields "/a/b".
            val dstDir = dst.substring(0, dst.lastIndexOf('/'))

            mkdirUseCase.invoke(user, dstDir, true)

            val srcFileCatalog = fileRepository.getFileCatalogByPath(src)
                ?: throw UseCaseException("源文件不存在", 20002)

            val now = getCurrentTime()
            // The name is the last segment up to its first dot, so "c.tar.gz" gives "c". dirDepth
            // counts slashes in dstDir, so "/a/b" gives 2.
            val dstFileCatalog = srcFileCatalog.copy(
                path = dst,
                name = dst.substring(dst.lastIndexOf('/') + 1).split(".").first(),
                dirPath = "$dstDir/",
                dirDepth = dstDir.count { it == '/' },
                updateTime = now,
                formatUpdateTime = now.formatTime("yyyy-MM-dd")
            )

            fileRepository.insertFileCatalog(dstFileCatalog)

            // The source is deleted only after the destination insert returns, so a failed insert
            // leaves the source record in place.
            if (deleteSrc) {
                fileRepository.deleteFileCatalog(srcFileCatalog)
            }
        } catch (e: Exception) {
            // The log line carries the class name and inputs, and rethrowing lets callers still
            // receive the UseCaseException and its code.
            Timber.tag("NetFileUseCase").e(e, "${javaClass.name}, user:$user, src:$src, dst:$dst")
            throw e
        }
    }

    /**
     * Returns how many destination records were built, or 0 when files is null.
     */
    suspend fun moveMultiFileToDir(
        user: String,
        files: List<String>?,
        destinationFolders: String?,
        needDelete: Boolean
    ): Int {
        try {
            destinationFolders ?: throw UseCaseException("目标文件夹不存在", 20002)

            // Only destinations under these two prefixes are accepted.
            if (!destinationFolders.startsWith("/share") && !destinationFolders.startsWith("/common_share")) {
                Timber.tag("NetFileUseCase").d("目标文件夹错误: $destinationFolders")
                throw UseCaseException("目标文件夹错误", 20002)
            }

            // Normalises to exactly one trailing slash: "/share/x//" becomes "/share/x/".
            val realDis = destinationFolders.trimEnd('/') + "/"

            // The write check uses the raw argument, not realDis.
            if (!filePermissionUseCase.invoke(destinationFolders, user).isWritable) {
                throw UseCaseException("没有写入权限", 20002)
            }

            // Every source is checked before any write, so one unreadable file aborts the whole
            // batch.
            files?.forEach { src ->
                if (!filePermissionUseCase.invoke(src, user).isReadable) {
                    throw UseCaseException("没有读取权限", 20002)
                }
            }

            mkdirUseCase.invoke(user, realDis)

            // depth of entries placed directly inside the destination folder
            val baseDepth = realDis.count { it == '/' } - 1

            val srcFileCatalogs = files?.let { fileRepository.getFileCatalogByPath(it.toTypedArray()) }

            Timber.tag("NetFileUseCase").d("${srcFileCatalogs?.joinToString("\n   ") { it.path }}")

            val dstFileCatalogs = srcFileCatalogs?.map {
                val dstNamePrefix = realDis.trimEnd('/') + "/" + it.name

                // The extension is the part after the last dot of the final segment: "a.tar.gz"
                // gives ".gz", and "README" gives "".
                val ext = it.path.split("/").last().split('.').drop(1).lastOrNull()?.let { ".$it" } ?: ""

                // next free "(n)" suffix after the highest one already used in the destination
                val affix = mutableListOf<Int>().apply {
                    // Names like "a(3)" add 3, and a plain "a" adds 0. The maximum plus one
                    // becomes the suffix, so with "a" and "a(2)" present the new name is "a(3)".
                    // With no matches there is no suffix.
                    fileRepository.getAllFileCatalogStartWith(realDis, it.name, baseDepth).sortedBy { it.path }
                        .forEach {
                            val index = it.name.lastIndexOf('(')

                            if (index >= 0 && index < it.name.lastIndex) {
                                it.name.substring(index + 1, it.name.lastIndex).toIntOrNull()?.let { add(it) }
                            } else add(0) // the bare name is taken too
                        }
                }.maxOrNull()?.let { "(${it + 1})" } ?: ""

                // dirDepth is baseDepth: "/share/x/" has three slashes, giving 2.
                it.copy(
                    path = dstNamePrefix + affix + ext,
                    name = "${it.name}${affix}",
                    dirPath = realDis,
                    dirDepth = baseDepth
                )
            }

            dstFileCatalogs?.let {
                Timber.tag("NetFileUseCase").d("移动后的文件: \n${it.joinToString("\n   ") { it.path }}")

                fileRepository.insertAllFileCatalog(it)
            }

            if (needDelete) {
                Timber.tag("NetFileUseCase").d("${srcFileCatalogs?.joinToString("\n   ") { it.path }}")
                // Sources are deleted only after all destination records have been inserted.
                srcFileCatalogs?.let { fileRepository.deleteFileCatalog(*it.toTypedArray()) }
            }

            return dstFileCatalogs?.size ?: 0
        } catch (e: Exception) {
            Timber.tag("NetFileUseCase")
                .e(e, "${javaClass.name}, user:$user, files:$files, dst:$destinationFolders")
            throw e
        }
    }
}
