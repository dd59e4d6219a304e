/*
 * Resolves a user's request path to a real file on disk and runs a caller-supplied block on it on
 * the readFileIO dispatcher. getFile checks read permission first, then serves avatar paths from
 * the avatar directory, and otherwise looks up a catalog entry by path and a stored record by its
 * MD5 to choose the original or the thumbnail path. Each rejection is a UseCaseException with code
 * 20002, and every exception is logged and rethrown.
 */
package com.telvevel.server_base.domain.user_case.file.operation

import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.repository.FileRepository
import com.telvevel.server_base.domain.user_case.file.GetFilePathUseCase
import com.telvevel.server_base.domain.user_case.file.GetShareRootUseCase
import com.telvevel.server_base.domain.user_case.file.permission.FilePermissionUseCase
import com.telvevel.server_base.model.isReadable
import com.telvevel.server_base.util.readFileIO
import timber.log.Timber
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 网络文件读取实现
 * */
class ReadFileUseCase(
    val filePermissionUseCase: FilePermissionUseCase,
    val getFilePathUseCase: GetFilePathUseCase,
    val fileRepository: FileRepository,
    val shareRootUseCase: GetShareRootUseCase
) {

    /**
     * 获取一个文件
     * @param user 用户
     * @param path 文件路径
     * @return 实际文件
     * @throws UseCaseException
     * */
    suspend fun getFile(user: String, path: String): File {
        try {
            //检查读取权限
            val permission = filePermissionUseCase.invoke(path, user)
            // The permission check runs on the raw path before the avatar branch, so avatar
            // requests also need read permission.
            if (!permission.isReadable)
                throw UseCaseException("没有读取权限", 20002)
            // The suffix "_thumb_" is seven characters long, so "/a/b.jpg_thumb_" resolves to the
            // record of "/a/b.jpg" but serves its thumbnail.
            val isThumb = path.endsWith("_thumb_")
            //获取真实路径
            val realPath = if (isThumb) path.substring(0, path.length - 7) else path
            //头像文件直接从头像目录中查找
            if (path.trim('/').startsWith("common_avatar")) {
                // For "/common_avatar/u1.png" the id is "u1", which is matched against file names
                // without their extension. A missing directory listing or no match ends in the
                // rejection below.
                val fileId = path.split('/').lastOrNull()?.split('.')?.firstOrNull()
                val fs = fileId?.let { shareRootUseCase.getAvatarDir().listFiles()?.find { it.nameWithoutExtension == fileId } }
                if (fs != null) return fs
                throw UseCaseException("", 20002)
            }
            //根据路径获取文件目录记录
            val fileRecord = fileRepository.getFileCatalogByPath(realPath)
            if (fileRecord == null) {
                Timber.tag("NetFileUseCase").d("ReadFileUseCase(user:$user, path:$realPath): 文件记录不存在")
                throw UseCaseException("", 20002)
            }
            // The catalog entry only supplies an MD5 key, and the paths on disk come from the
            // record stored under that key.
            val file = fileRepository.getFileRecord(fileRecord.fileMd5)
            val fs = if (isThumb) file?.thumbnailPath?.let { File(it) } else file?.path?.let { File(it) }
            // A thumbnail request whose record has no thumbnailPath is rejected here as well.
            if (file == null || fs == null || !fs.exists()) {
                Timber.tag("NetFileUseCase").d("ReadFileUseCase(user:$user, path:$realPath, file:${fs?.absolutePath}")
                throw UseCaseException("", 20002)
            }
            if (fs.isDirectory) {
                Timber.tag("NetFileUseCase").d("ReadFileUseCase(user:$user, path:$realPath): 该文件为文件夹")
                throw UseCaseException("该文件为文件夹", 20002)
            }
            Timber.tag("NetFileUseCase").d("ReadFileUseCase(user:$user, path:$realPath): 读取实际文件: ${fs.absolutePath}")
            return fs
        } catch (e: Exception) {
            Timber.tag("NetFileUseCase").e(e, "读取文件错误 user:$user, path:$path")
            throw e
        }
    }

    /**
     * 读取
     * @param user 用户
     * @param path url路径
     * @param function 读到的file
     * */
    suspend operator fun <T> invoke(user: String, path: String, function: suspend File.() -> T): T {
        // The block gets the File as its receiver and runs inside the dispatcher, and its result
        // is returned to the caller.
        return withContext(Dispatchers.readFileIO) {
            try {
                //获取文件后交给调用方处理
                getFile(user, path).function()
            } catch (e: Exception) {
                Timber.tag("NetFileUseCase").e(e, "读取文件错误 user:$user, path:$path")
                throw e
            }
        }
    }
}
