/*
 * Updates a stored user's name and phone, or replaces their avatar image. Profile edits merge the
 * given non-null fields onto the existing record and save it through createUser with a refreshed
 * updateTime. Both public avatar methods pass a handler to the private updateAvatar, which writes
 * a temporary file into the avatar directory. That shared path then clears old avatars, compresses
 * or renames the temporary file, stores its relative path, and returns an HTTP URL for it.
 */
package com.telvevel.server_base.domain.user_case.user

import com.telvevel.base.util.time.getCurrentTime
import com.telvevel.protocol.model.StoreUser
import com.telvevel.protocol.model.response.CommonExtraInfo
import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.repository.FileRepository
import com.telvevel.server_base.domain.repository.UserRepository
import com.telvevel.server_base.domain.user_case.file.GetFilePathUseCase
import com.telvevel.server_base.domain.user_case.file.GetShareRootUseCase
import com.telvevel.server_base.domain.user_case.file.media.CompressImageUseCase
import com.telvevel.server_base.domain.user_case.file.media.LoadMediaInfoUseCase
import com.telvevel.server_base.server.port.PortDispatcher
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.io.copyTo
import kotlin.io.extension
import kotlin.io.nameWithoutExtension

class UpdateUserInfoUseCase(
    private val userRepository: UserRepository,
    private val getShareRootUseCase: GetShareRootUseCase,
    private val compressImageUseCase: CompressImageUseCase,
    private val portDispatcher: PortDispatcher,
    private val fileRepository: FileRepository,
    private val loadMediaInfoUseCase: LoadMediaInfoUseCase,
    private val getFilePathUseCase: GetFilePathUseCase,
) {
    /**
     * A null name or phone keeps the stored value, so calling with only a uid just bumps
     * updateTime.
     */
    suspend operator fun invoke(uid: String?, name: String? = null, phone: String? = null) {
        if (uid == null) throw UseCaseException("用户不存在")
        val user = userRepository.getUser(uid) ?: throw UseCaseException("用户不存在")
        userRepository.createUser(
            user.copy(
                name = name ?: user.name,
                phone = phone ?: user.phone,
                updateTime = getCurrentTime()
            )
        )
    }

    suspend fun updateAvatar(uid: String?, format: String?, inputStream: InputStream): String {
        if (uid == null) throw UseCaseException("用户不存在")
        return updateAvatar(uid) { fileName, dir ->
            val target = File(dir, fileName + (format?.let { ".$it" } ?: ""))
            // The check throws when the resolved file would not sit directly in the avatar
            // directory, for example when format contains a path separator such as "../x".
            if (target.canonicalFile.parentFile != dir.canonicalFile) throw UseCaseException("文件格式错误")
            target.also {
                FileOutputStream(it).use { inputStream.copyTo(it) }
            }
        }
    }

    suspend fun updateAvatar(uid: String?, fileId: String?): String {
        if (uid == null) throw UseCaseException("用户不存在")
        if (fileId == null) throw UseCaseException("文件不存在")
        // fileId is treated as a catalog path, and its MD5 selects the file record. The record's
        // thumbnail is copied, and its extra info is passed on so media info is not loaded again.
        val md5 = fileRepository.getFileCatalogByPath(fileId)?.fileMd5
        val record = fileRepository.getFileRecord(md5) ?: throw UseCaseException("文件不存在")
        return updateAvatar(uid, record.extra) { fileName, dir ->
            val inputFile = File(record.thumbnailPath)
            inputFile.copyTo(
                File(dir, fileName + "." + inputFile.extension),
                overwrite = true
            )
        }
    }

    private suspend fun updateAvatar(
        uid: String,
        extra: CommonExtraInfo? = null,
        fileHandler: suspend (fileName: String, avatarDir: File) -> File
    ): String {
        val user = userRepository.getUser(uid) ?: throw UseCaseException("用户不存在")
        val avatarDir = getShareRootUseCase.getAvatarDir()
        // This removes earlier avatars of any extension; the temporary name "avatar_<uid>_temp"
        // does not match this prefix.
        avatarDir.listFiles()?.filter {
            it.name.startsWith("avatar_$uid.")
        }?.forEach {
            it.delete()
        }
        //存本地
        val tempFile = fileHandler("avatar_${uid}_temp", avatarDir)
        val tempExtra = extra ?: loadMediaInfoUseCase(tempFile)
        // For example, "image/png" gives "png", while a null MIME type or an empty subtype gives
        // "*".
        val extraName = tempExtra.realMimeType?.split("/")?.getOrNull(1)?.takeIf { it.isNotEmpty() } ?: "*"
        val avatarFile = File(avatarDir, "avatar_${uid}.$extraName")
        //压缩
        if (tempFile.length() > 300 * 1024) {
            compressImageUseCase(tempFile, avatarFile, tempExtra.orientation?.toFloat() ?: 0f)
            tempFile.delete()
        } else {
            tempFile.renameTo(avatarFile)
        }
        // The avatar's modification time becomes the key in the URL, so the key changes when the
        // file is replaced. If no matching file is found, the current time is used.
        val lastModified = getShareRootUseCase.getAvatarDir().listFiles()?.firstOrNull {
            it.nameWithoutExtension == "avatar_$uid"
        }?.lastModified()
        val relativePath = getFilePathUseCase.getRelativePath(avatarFile)
        //存数据库
        userRepository.createUser(user.copy(avatar = relativePath, updateTime = getCurrentTime()))
        //返回地址拼接
        val port = portDispatcher.getUsedPort(PortDispatcher.HTTP_PORT)
        return StringBuilder().apply {
            append("http://")
            append(portDispatcher.localIp.value)
            append(":")
            append(port)
            append("/dav$relativePath")
            append("?key=${lastModified ?: getCurrentTime()}")
        }.toString()
    }
}
