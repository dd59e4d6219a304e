/*
 * Makes JPEG thumbnails of videos in a cache folder and returns their file paths, or null. Both
 * getThumbNailPath overloads, one for a file path and one for a Uri, hand generateThumbNail a
 * cache key and a lambda that grabs a frame. makeCacheFile names the file by the md5 of that key,
 * so a key maps to one file that is reused once written. Frames are read near time zero and shrunk
 * by initBitMap before compression.
 */
package com.telvevel.base.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.telvevel.base.util.encrypt.md5
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import kotlin.math.roundToInt

const val TAG = "VIDEO_HANDLER"
const val CACHE_IMAGE_PATH = "/cache_temp_image"

/**
 * 通过视频路径生成视频缩略图文件
 * @receiver Context
 * @param path String 视频路径
 * @param folderPath String 缓存路径
 * @return String?
 */
fun Context.getThumbNailPath(path: String, folderPath: String = cacheDir.absolutePath + CACHE_IMAGE_PATH): String? {
    // The path string itself is the cache key.
    return generateThumbNail(this, path, folderPath) {
        createVideoThumbnail(path)
    }
}

/**
 * 通过视频Uri生成视频缩略图文件
 * @receiver Context
 * @param uri Uri 视频Uri
 * @param folderPath String 缓存路径
 * @return String?
 */
fun Context.getThumbNailPath(uri: Uri, folderPath: String = cacheDir.absolutePath + CACHE_IMAGE_PATH): String? {
    // The Uri's string form serves as the cache key.
    return generateThumbNail(this, uri.toString(), folderPath) {
        createVideoThumbnail(this, uri)
    }
}

private fun generateThumbNail(
    context: Context,
    key: String,
    folder: String = context.cacheDir.absolutePath + CACHE_IMAGE_PATH,
    function: () -> Bitmap?
): String? {
    var fos: FileOutputStream? = null
    try {
        val file = makeCacheFile(context = context, key = key, folder = folder)
        // On a cache hit the lambda never runs and the stored file is returned as is.
        if (!file.exists()) {
            val bitmap = function.invoke()
            if (bitmap != null) {
                fos = FileOutputStream(file)
                // This writes at JPEG quality 50. The bitmap is recycled right after, so nothing
                // may use it later.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos)
                fos.flush()
                bitmap.recycle()
            }
        }
        // No frame, no file: null rather than a path to nothing.
        return file.takeIf { it.exists() }?.absolutePath
    } catch (e: Exception) {
        // Any failure, such as opening the stream or writing the file, is logged and falls through
        // to null.
        Timber.tag(TAG).e(e, "generateThumbNail Failed")
    } finally {
        fos?.close()
    }
    return null
}

private fun createVideoThumbnail(context: Context, uri: Uri): Bitmap? {
    var bitmap: Bitmap? = null
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setDataSource(context, uri)
        // This grabs a frame at or near time zero. It stays null if the source can't be read.
        bitmap = retriever.getFrameAtTime(0)
    } catch (e: Exception) {
        Timber.tag(TAG).e(e, "generateThumbNail Failed: $uri")
    } finally {
        try {
            // Errors from release are swallowed so they can't replace a frame already taken.
            retriever.release()
        } catch (e: RuntimeException) {
        }
    }
    return initBitMap(bitmap)
}

private fun createVideoThumbnail(path: String): Bitmap? {
    var bitmap: Bitmap? = null
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setDataSource(path)
        bitmap = retriever.getFrameAtTime(0)
    } catch (e: Exception) {
        Timber.tag(TAG).e(e, "generateThumbNail Failed: $path")
    } finally {
        try {
            retriever.release()
        } catch (e: RuntimeException) {
        }
    }
    return initBitMap(bitmap)
}

private fun initBitMap(bitmap: Bitmap?): Bitmap? {
    bitmap?.let {
        val width = bitmap.width
        val height = bitmap.height
        val maxSide = width.coerceAtLeast(height)
        // 最长边超过 512 时按比例缩小
        if (maxSide > 512) {
            val ratio = 512f / maxSide
            return Bitmap.createScaledBitmap(
                bitmap,
                (width * ratio).roundToInt(),
                (height * ratio).roundToInt(),
                true
            )
        }
        // A frame whose longest side is 512 or less passes through unscaled.
        return bitmap
    }
    return null
}

private fun makeCacheFile(
    context: Context,
    key: String,
    folder: String = context.cacheDir.absolutePath + CACHE_IMAGE_PATH
): File {
    val file = File(folder)
    if (!file.exists()) {
        // If the folder can't be made, opening the stream later throws and generateThumbNail
        // returns null.
        file.mkdirs()
    }
    // The md5 of the key gives each key one fixed file name.
    val fileName = md5(key) + ".jpg"
    return File(file.absolutePath + File.separator + fileName)
}
