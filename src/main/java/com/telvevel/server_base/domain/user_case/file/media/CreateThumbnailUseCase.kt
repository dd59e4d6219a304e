/*
 * Builds a JPEG thumbnail for a shared file and returns a path to show for it. invoke runs on the
 * IO dispatcher and branches on the top-level content type. For videos, the first frame is scaled
 * so its longest side is at most 512 and written at quality 50. Other images, except GIFs, go to
 * compressImageUseCase, and a GIF returns its own path. Every other case returns the thumbnail
 * path even if nothing was written there.
 */
package com.telvevel.server_base.domain.user_case.file.media

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.telvevel.server_base.domain.user_case.file.GetShareRootUseCase
import timber.log.Timber
import io.ktor.http.ContentType
import io.ktor.http.defaultForFilePath
import java.io.File
import java.io.FileOutputStream
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 功能：创建缩略图
 */
class CreateThumbnailUseCase(
    private val getShareRootUseCase: GetShareRootUseCase,
    private val compressImageUseCase: CompressImageUseCase,
) {

    /**
     * Returns null if the source can't be opened or no frame decodes; the retriever is released in
     * every case, and errors from release are dropped so they can't replace the result.
     */
    private fun createVideoThumbnail(path: String): Bitmap? = MediaMetadataRetriever().run {
        val bitmap = try {
            setDataSource(path)
            getFrameAtTime(0)
        } catch (e: Exception) {
            null
        } finally {
            try {
                release()
            } catch (e: RuntimeException) {
                // Ignore failures while cleaning up.
            }
        }

        initBitMap(bitmap)
    }

    // 最长边超过 512 时按比例缩小
    private fun initBitMap(bitmap: Bitmap?): Bitmap? {
        bitmap ?: return null
        val width = bitmap.width
        val height = bitmap.height
        val maxSize = width.coerceAtLeast(height)
        return if (maxSize > 512) {
            // Example: 1920x1080 gives scale 512/1920 ≈ 0.267, so 512x288; a bitmap of 512 or less
            // is returned as the same object.
            val scale = 512f / maxSize
            val w = (width * scale).roundToInt()
            val h = (height * scale).roundToInt()
            Bitmap.createScaledBitmap(bitmap, w, h, true)
        } else {
            bitmap
        }
    }

    /**
     * 创建缩略图
     */
    suspend operator fun invoke(user: String, file: File, orientation: Float) = withContext(Dispatchers.IO) {
        val extension = file.extension.lowercase()
        // The heif extension is forced into the image branch rather than taken from the file-path
        // lookup.
        val contentType: ContentType = if (extension == "heif") ContentType.Image.Any else ContentType.defaultForFilePath(file.name)
        // Sources that differ only in extension share one thumbnail name, and the video branch
        // overwrites an existing file.
        val thumbName = file.nameWithoutExtension + "_thumbnail.jpg"
        val thumbFile = File(getShareRootUseCase.getThumbnailDir(), thumbName)
        when (contentType.contentType) {
            ContentType.Video.Any.contentType -> {
                // 为视频创建缩略图
                val bitmap: Bitmap? = createVideoThumbnail(file.absolutePath)
                if (bitmap != null) {
                    try {
                        FileOutputStream(thumbFile).use { outputStream ->
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream)
                            outputStream.flush()
                        }
                    } catch (e: Exception) {
                        Timber.tag("NetFileUseCase").e(e, "${this::class.java.name}, create video thumbnail failed user:$user, file:${file.absolutePath}")
                    } finally {
                        // Recycling in finally frees the pixels even when the write fails, so the
                        // bitmap must not be used afterwards.
                        bitmap.recycle()
                    }
                }
            }

            ContentType.Image.Any.contentType -> {
                val imageType = contentType.contentSubtype.lowercase()
                if (imageType == "gif") {
                    Timber.tag("NetFileUseCase").i("gif无需创建缩略图: name=${file.absolutePath}, type=$contentType")
                    // The caller gets the original GIF path instead of a thumbnail path.
                    return@withContext file.absolutePath
                }
                try {
                    compressImageUseCase(file, thumbFile, orientation)
                } catch (e: Exception) {
                    // Compression failures are only logged, and the thumbnail path is still
                    // returned below.
                    Timber.tag("NetFileUseCase").e(e, "${this::class.java.name}, create image thumbnail failed user:$user, file:${file.absolutePath}")
                }
            }
        }
        // Types that match neither branch write nothing, so callers should check that the returned
        // file exists.
        Timber.tag("NetFileUseCase").i("创建缩略图: name=${file.absolutePath}, thumb(${thumbFile.exists()})=${thumbFile.absolutePath}, type=$contentType")
        thumbFile.absolutePath
    }
}
