/*
 * Stores an uploaded file for a user: it checks write permission and the path, has the caller
 * write the bytes into a temporary cache file, and verifies the MD5. Content is deduplicated by
 * MD5 into one physical file entity, and a catalog record at the requested path points to it. The
 * entity must exist before the catalog record, and the catalog must be inserted before album
 * classification and linking. A single log buffer gathers each step and is flushed in `finally`,
 * where the temporary file is also deleted.
 */
package com.telvevel.server_base.domain.user_case.file.operation

import android.content.Context
import com.telvevel.base.util.file.getFileMD5s
import com.telvevel.base.util.time.formatTime
import com.telvevel.base.util.time.getCurrentTime
import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.repository.AlbumRepository
import com.telvevel.server_base.domain.repository.FileRepository
import com.telvevel.server_base.domain.user_case.album.AutoClassifyAlbumUseCase
import com.telvevel.server_base.domain.user_case.file.GetFilePathUseCase
import com.telvevel.server_base.domain.user_case.file.GetShareRootUseCase
import com.telvevel.server_base.domain.user_case.file.entity.GetFileEntityUseCase
import com.telvevel.server_base.domain.user_case.file.media.CreateThumbnailUseCase
import com.telvevel.server_base.domain.user_case.file.media.LoadMediaInfoUseCase
import com.telvevel.server_base.domain.user_case.file.permission.FilePermissionUseCase
import com.telvevel.server_base.model.FileCatalog
import com.telvevel.server_base.model.FileEntity
import com.telvevel.server_base.model.FileRecord
import com.telvevel.server_base.model.isWritable
import com.telvevel.server_base.util.writeFileIO
import timber.log.Timber
import io.ktor.http.ContentType
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WriteFileUseCase(
    private val context: Context,
    private val shareRootUseCase: GetShareRootUseCase,
    private val filePermissionUseCase: FilePermissionUseCase,
    private val getFilePathUseCase: GetFilePathUseCase,
    private val getFileEntityUseCase: GetFileEntityUseCase,
    private val createThumbnailUseCase: CreateThumbnailUseCase,
    private val loadMediaInfoUseCase: LoadMediaInfoUseCase,
    private val autoClassifyAlbumUseCase: AutoClassifyAlbumUseCase,
    private val mkdirUseCase: MkdirUseCase,
    private val albumRepository: AlbumRepository,
    private val fileRepository: FileRepository
) {

    /**
     * rule picks what happens when a catalog record already exists at path: 1 overwrites it, 2
     * writes under a new numbered name, and any other value keeps the old record. An albumId above
     * 0 links the result to that album. The write lambda gets the temporary file as its receiver
     * and must fill it. All work runs on the writeFileIO dispatcher.
     */
    suspend operator fun invoke(
        user: String,
        path: String,
        rule: Int = 0,
        albumId: Long? = null,
        inputMd5: String? = null,
        localCreateTime: Long? = null,
        write: suspend File.() -> Unit
    ): FileRecord = withContext(Dispatchers.writeFileIO) {
        val timeFormatString = "yyyy-MM-dd HH:mm:ss"
        /*检查权限*/
        if (filePermissionUseCase(path, user).isWritable.not()) {
            Timber.tag("NetFileUseCase")
                .e("WriteFileUseCase(user:$user, path:$path): 没有写入权限")
            // Permission is checked before anything is written, so a rejected call leaves no
            // temporary file behind.
            throw UseCaseException("没有写入权限", 20002)
        }

        /*目标相册*/
        val targetAlbum = if (albumId != null && albumId > 0) {
            albumRepository.getAlbum(albumId) ?: throw UseCaseException("相册不存在")
        } else {
            null
        }
        // Taken once per call. It is used as updateTime on every record and as a candidate for the
        // creation time.
        val localCreationTime = getCurrentTime()

        /*把文件写入到临时目录*/
        val workFile = File(context.cacheDir, "temp_file").apply {
            mkdirs()
        }.let {
            val fileName = path.split("/").lastOrNull()
            File(it, "temp_${fileName}_${UUID.randomUUID()}")
        }
        val log = StringBuilder()
        // 日志中不输出对象详情
        fun createEntityLogText(any: Any?): String = ""
        // The catch and finally blocks below cover the path check as well, so every failure and
        // early return is still logged and the temporary file is deleted.
        try {
            // The path is accepted only if it starts with "/share_" or getFilePathUseCase treats
            // it as a common share space.
            if (!path.startsWith("/share_") && !getFilePathUseCase.isCommonShareSpace(path)) {
                val msg = "WriteFileUseCase(user:$user, path:$path): " + "路径位置不符合格式"
                log.append(msg)
                log.appendLine()
                throw UseCaseException("路径位置不符合格式", 20002)
            }
            log.append("start -> \n参数_user:$user, 时间:${localCreateTime.formatTime(timeFormatString)}, rule:$rule, albumId:$albumId, 上传路径:$path")
                .appendLine()
            // Exceptions from the caller's write propagate unchanged through the catch below.
            write(workFile)
            /*读取文件信息*/
            val fileMd5 = getFileMD5s(workFile)
            log.append("判断md5和传入的参数是否相等 -> paramMd5:$inputMd5, fileMd5:$fileMd5")
                .appendLine()
            // The MD5 check runs only when the client sent a non-empty value.
            if (inputMd5.isNullOrEmpty().not() && inputMd5 != fileMd5) {
                /*客户端计算的md5和服务端计算的md5不相等，说明文件已损坏*/
                throw UseCaseException("文件已损坏，请重新上传", 20002)
            }
            val extraInfoResult = loadMediaInfoUseCase(workFile, localCreateTime ?: getCurrentTime())
            val mimeType = extraInfoResult.realMimeType?.let { ContentType.parse(it) }
            // The suffix comes from the detected MIME subtype, not from the uploaded name. For
            // example, "image/jpeg" gives ".jpeg", and an unknown type gives "".
            val suffix =
                mimeType?.contentSubtype?.takeIf { it.isNotEmpty() }?.let { ".$it" }
                    ?: ""

            log.append("读取信息 -> extension:$suffix, extraInfo:${createEntityLogText(extraInfoResult)}")
                .appendLine()

            /*准备保存的地址*/
            val workRoot = shareRootUseCase.getDirByMimeType(mimeType?.contentType)
            // The name is the MD5 plus the suffix, inside a directory chosen by content type, so
            // identical content always maps to one stored file.
            val targetFile = File(workRoot, "${fileMd5}${suffix}")
            //查询已有的实体文件记录
            var fileEntity: FileEntity? = getFileEntityUseCase(fileMd5)

            /*处理创建时间*/
            val createTimeList = listOfNotNull(
                extraInfoResult.time,
                fileEntity?.createTime,
                localCreateTime,
                localCreationTime
            ).sorted()
            // The earliest candidate wins. For example, EXIF 1000, entity missing, parameter 2000
            // and now 3000 give 1000.
            val createTime = createTimeList.first()
            log.append(
                "处理后的创建时间 -> ${createTime.formatTime(timeFormatString)}(exif:${
                    extraInfoResult.time.formatTime(
                        timeFormatString
                    )
                }, entity:${
                    fileEntity?.createTime.formatTime(
                        timeFormatString
                    )
                }, 参数:${localCreateTime.formatTime(timeFormatString)})"
            ).appendLine()

            /*先保存文件*/
            if (fileEntity?.path?.let { File(it).exists() } != true) {
                workFile.copyTo(targetFile, true)
                val thumbnail = createThumbnailUseCase(
                    user,
                    targetFile,
                    extraInfoResult.orientation?.toFloat() ?: 0f
                )

                // An existing entity whose file vanished keeps its other fields. The path, size,
                // thumbnail and times are rebuilt from the new copy.
                fileEntity = (fileEntity ?: FileEntity()).copy(
                    md5 = fileMd5,
                    path = targetFile.absolutePath,
                    size = targetFile.length(),
                    mimeType = extraInfoResult.realMimeType ?: "*/*",
                    thumbnailPath = thumbnail,
                    createTime = createTime,
                    updateTime = localCreationTime,
                    extra = extraInfoResult
                )
                fileRepository.insertFileEntity(fileEntity)
                log.append("实体文件不存在, 创建新的实体记录 -> new:${fileEntity}")
                    .appendLine()
            }


            // 目录地址
            val dir = path.substring(0, path.lastIndexOf('/')).trimEnd('/') + "/"
            // 文件名不带后缀
            val title = path.substring(path.lastIndexOf('/') + 1)
                .split(".")
                .firstOrNull()
                ?: fileMd5
            // 创建上级目录
            mkdirUseCase(user, dir, true)
            // 目录等级
            val level = dir.count { it == '/' } - 1

            // 查询是否已经存在相同路径的文件
            val catalog = fileRepository.getFileCatalogByPath(path)
            // Above, dir keeps a trailing slash and level is its slash count minus one, so
            // "/share_a/pics/x.jpg" gives "/share_a/pics/" and 2. The title is the name up to its
            // first dot, or the MD5 if no name is left. With no existing record a fresh catalog is
            // built; otherwise rule decides.
            val fileCatalog = when {
                catalog == null -> {
                    FileCatalog(
                        path = path,
                        owner = user,
                        name = title,
                        dirPath = dir,
                        dirDepth = level,
                        fileMd5 = fileMd5,
                        mimeType = extraInfoResult.realMimeType ?: "*/*",
                        createTime = createTime,
                        updateTime = localCreationTime
                    ).also {
                        log.append("创建新的文件记录 -> $it")
                        log.appendLine()
                    }
                }

                // 覆盖
                rule == 1 -> {
                    // Only the content hash changes. The name, MIME type and times keep the old
                    // record's values.
                    catalog.copy(fileMd5 = fileMd5).also {
                        log.append("覆盖文件记录 -> ${createEntityLogText(it)}")
                        log.appendLine()
                    }
                }

                // 重命名
                rule == 2 -> {
                    // This probes title(0), title(1) and so on until a path is free. Even the
                    // first try gets "(0)", so "photo.jpg" with JPEG content becomes
                    // "photo(0).jpeg" in the same directory.
                    var index = 0
                    var tempTitle = title
                    var tempPath = ""
                    while (true) {
                        tempTitle = "${title}(${index})"
                        tempPath = "$dir${tempTitle}${suffix}"
                        index++
                        if (fileRepository.getFileCatalogByPath(tempPath) == null) {
                            break
                        }
                    }
                    FileCatalog(
                        path = tempPath,
                        owner = user,
                        name = tempTitle,
                        dirPath = dir,
                        dirDepth = level,
                        fileMd5 = fileMd5,
                        mimeType = extraInfoResult.realMimeType ?: "*/*",
                        createTime = createTime,
                        updateTime = localCreationTime,
                        formatCreateTime = createTime.formatTime("yyyy-MM-dd"),
                        formatUpdateTime = localCreationTime.formatTime("yyyy-MM-dd")
                    ).also {
                        log.append("重命名文件记录 -> ${createEntityLogText(it)}")
                        log.appendLine()
                    }
                }

                else -> {
                    log.append("end -> 已经存在文件记录，跳过")
                    // fileEntity is non-null here: either it was just built above, or it already
                    // existed with a file on disk. The existing catalog is returned without
                    // insertion, classification or album linking.
                    return@withContext FileRecord(catalog, fileEntity!!)
                }
            }

            fileRepository.insertFileCatalog(fileCatalog)

            // Runs after the catalog insert, using the entity and catalog that were finally
            // chosen.
            autoClassifyAlbumUseCase(
                fileEntity!!,
                fileCatalog
            )
            //写入到指定相册中
            targetAlbum?.let { album ->
                //如果是共享目录，不需要判断归属
                if (fileCatalog.path.startsWith("/common_share") || album.owner == user || album.space == "common_share"
                ) {
                    log.append("写入文件：插入相册关系表, user:$user, path:${fileCatalog.path}, albumId:$albumId")
                        .appendLine()
                    albumRepository.insertFileToAlbum(
                        user,
                        fileCatalog.path,
                        fileMd5,
                        album.id,
                        album.space
                    )
                }
            }
            System.gc()
            log.append("end -> 写入文件完成")
            return@withContext FileRecord(fileCatalog, fileEntity)
        } catch (e: Exception) {
            // The exception is recorded in the log and then rethrown, so the caller still receives
            // the original error.
            log.append("${e.javaClass.simpleName}(${e.message})")
            throw e
        } finally {
            // The whole log is written once per call, whatever the outcome.
            Timber.tag("WriteFileUseCase").i(log.toString())
            // This removes only the temporary file. The stored copy at targetFile stays.
            workFile.delete()
        }
    }

}
