/*
 * Takes the first frame of a video, given by content Uri or file path, shrinks it to at most 512
 * px on its longer side and caches it as a JPEG named after the md5 of the key. The two
 * getThumbNailPath extensions pass generateThumbNail a frame provider, and generateThumbNail asks
 * makeCacheFile for the target file. The provider runs only when that file is absent, so later
 * calls return the existing JPEG without decoding the video. The paintVideoThumb composables load
 * the cached file in a coroutine, hold the bitmap in remembered state and show a transparent
 * painter until it arrives or if loading fails.
 */
package com.telvevel.base.ui.widget.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import com.telvevel.base.util.encrypt.md5
import java.io.File
import java.io.FileOutputStream
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import util.StringUtil

const val MEDIA_GIF_TEMP_FOLDER_PATH = "/cache_gif" //gif文件缓存文件夹
const val MEDIA_PICK_TEMP_FOLDER_PATH = "/cache_video_thumbnail" //视频缩略图缓存文件夹

/**
 * Any exception from setDataSource or getFrameAtTime leaves bitmap null. A RuntimeException thrown
 * by release is swallowed, so this returns null instead of throwing.
 */
private fun createVideoThumbnail(context: Context, uri: Uri): Bitmap? {
    val retriever = MediaMetadataRetriever()
    var bitmap: Bitmap? = null
    try {
        retriever.setDataSource(context, uri)
        // Time is in microseconds, so 0 asks for a frame at the very start of the video.
        bitmap = retriever.getFrameAtTime(0)
    } catch (ex: Exception) {
    } finally {
        try {
            retriever.release()
        } catch (ex: RuntimeException) {
        }
    }
    return initBitMap(bitmap)
}

private fun createVideoThumbnail(path: String): Bitmap? {
    val retriever = MediaMetadataRetriever()
    var bitmap: Bitmap? = null
    try {
        retriever.setDataSource(path)
        bitmap = retriever.getFrameAtTime(0)
    } catch (ex: Exception) {
    } finally {
        try {
            retriever.release()
        } catch (ex: RuntimeException) {
        }
    }
    return initBitMap(bitmap)
}

@Throws
private fun generateThumbNail(
    context: Context, key: String,
    folderPath: String = context.cacheDir.absolutePath + MEDIA_PICK_TEMP_FOLDER_PATH,
    bitmapProvider: () -> Bitmap?,
): String? {
    var fileOutputStream: FileOutputStream? = null
    try {
        // The name depends only on key and folder, so the same Uri string or path always maps to
        // the same JPEG.
        val file = makeCacheFile(context, key, folderPath)
        // An existing file counts as a finished thumbnail: the provider is skipped and its path is
        // returned as is.
        val bitmap = if (!file.exists()) {
            bitmapProvider()
        } else null
        if (bitmap != null) {
            fileOutputStream = FileOutputStream(file)
            // Quality 50 of 100 keeps cached files small.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream)
            fileOutputStream.flush()
            bitmap.recycle()
        }
        // When the provider returns null, nothing is written and null is returned.
        return file.takeIf { it.exists() }?.absolutePath
    } catch (e: Exception) {
        Timber.tag("MEDIA").e(e, "generateThumbNail Failed: $key")
    } finally {
        // Runs on success and failure; the stream is non-null only when a bitmap was written.
        fileOutputStream?.close()
    }
    // Reached only after an exception has been logged.
    return null
}

@Throws
fun Context.getThumbNailPath(
    uri: Uri,
    folderPath: String = cacheDir.absolutePath + MEDIA_PICK_TEMP_FOLDER_PATH
): String? {
    // The Uri's string form is the cache key.
    return generateThumbNail(this, uri.toString(), folderPath) { createVideoThumbnail(this, uri) }
}


@Throws
fun Context.getThumbNailPath(
    path: String,
    folderPath: String = cacheDir.absolutePath + MEDIA_PICK_TEMP_FOLDER_PATH
): String? {
    return generateThumbNail(this, path, folderPath) { createVideoThumbnail(path) }
}

private fun initBitMap(bitmap: Bitmap?): Bitmap? {
    return bitmap?.run {
        val w = width
        val h = height
        // Example: 1920x1080 gives sc = 512/1920 ≈ 0.2667, so the result is 512x288. Frames whose
        // longer side is 512 or less are returned unchanged.
        if (w.coerceAtLeast(h) > 512) {
            val sc = 512 / w.coerceAtLeast(h).toFloat()
            val mw = w * sc
            val mh = h * sc
            Bitmap.createScaledBitmap(bitmap, mw.roundToInt(), mh.roundToInt(), true)
        } else bitmap
    }
}

private fun makeCacheFile(
    context: Context, key: String,
    folderPath: String = context.cacheDir.absolutePath + MEDIA_PICK_TEMP_FOLDER_PATH
): File {
    val file = File(folderPath)
    if (!file.exists()) {
        file.mkdirs()
    }
    val keyMd5 = md5(key)
    val fileName = "$keyMd5.jpg"
    return File(file.absolutePath + File.separator + fileName)
}

/**
 *  paints the first frame of a local video as its thumbnail
 */
@Composable
fun paintVideoThumb(uri: Uri?): Painter {
    val defaultSource =  ColorPainter(Color.Transparent)
    if (uri == null) return defaultSource

    val imgState = remember {
        mutableStateOf<ImageBitmap?>(null)
    }
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Keyed on uri: a new uri disposes this effect, which cancels the running job, and starts a
    // fresh load.
    DisposableEffect(uri) {
        val job = coroutineScope.launch(Dispatchers.IO) {
            // Clears the previous thumbnail so the old image isn't shown while the new uri loads.
            imgState.value = null
            try {
                imgState.value = withContext(Dispatchers.IO) {
                    val thumbPath = context.getThumbNailPath(uri)
                    val bitmap = if (!StringUtil.isBlank(thumbPath)) BitmapFactory.decodeFile(thumbPath)
                    else null
                    // A blank path or a failed decode throws NullPointerException here. The catch
                    // logs it, and the state stays null, so the painter stays transparent.
                    bitmap!!.asImageBitmap()
                }
            } catch (e: Exception) {
                Timber.tag("MEDIA").e(e, "paintVideoThumb uri: $uri")
            }
        }
        // Cancelling keeps an outdated load from writing state after the key changes or the
        // composable leaves.
        onDispose {
            job.cancel()
        }
    }
    // Every recomposition wraps the current bitmap in a new BitmapPainter.
    return imgState.value?.run {
        BitmapPainter(this)
    } ?: defaultSource
}

@Composable
fun paintVideoThumb(path: String): Painter {
    val transPainter = ColorPainter(Color.Transparent)
    if (path.isEmpty()) {
        return transPainter
    }

    val imgState = remember {
        mutableStateOf<ImageBitmap?>(null)
    }
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    DisposableEffect(path) {
        // The state is reset synchronously when the effect starts, before the coroutine launches.
        // Only the file work moves to Dispatchers.IO.
        imgState.value = null
        val job = coroutineScope.launch {
            try {
                imgState.value = withContext(Dispatchers.IO) {
                    val thumbPath = context.getThumbNailPath(path)
                    val bitmap = if (!StringUtil.isBlank(thumbPath)) {
                        BitmapFactory.decodeFile(thumbPath)
                    } else null
                    return@withContext bitmap!!.asImageBitmap()
                }
            } catch (e: Exception) {
                Timber.tag("MEDIA").e(e, "path: $path")
            }
        }
        onDispose {
            job.cancel()
        }
    }
    // Keyed on the bitmap, so recompositions without a new bitmap reuse the same painter.
    return remember(imgState.value) {
        imgState.value?.run {
            BitmapPainter(this)
        } ?: transPainter
    }
}
