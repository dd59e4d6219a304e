/*
 * Saves a bitmap as a JPEG into the shared Pictures location on the IO dispatcher, off the main
 * thread. On Android Q and later it inserts a MediaStore image row with name, type and relative
 * path, then opens a stream to that row; earlier versions write a File directly in the public
 * Pictures directory.
 */
package com.meltavex.app_ui_base.domain.use_case

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveImageToLocalUseCase(
    private val context: Context
){
    suspend operator fun invoke(bitmap:Bitmap?,fileName:String) = withContext(Dispatchers.IO){
        // Without a bitmap no gallery entry or file is made.
        bitmap ?: return@withContext null
        // A missing resolver, a failed insert or a failed open leaves the stream null, so nothing
        // is written and the call returns null.
        val outputStream: OutputStream? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.contentResolver?.let { contentResolver ->
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                    ?.let { uri ->
                        contentResolver.openOutputStream(uri)
                    }
            }
        } else {
            val imagesDir: File =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val image = File(imagesDir, fileName)
            FileOutputStream(image)
        }
        outputStream?.use {
            // The result is compress's Boolean; quality 100 is the maximum, and use closes the
            // stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
    }
}
