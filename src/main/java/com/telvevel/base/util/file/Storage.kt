/*
 * Finds the storage root above the app's external files directory and, given a name, creates a
 * folder beneath it, returning null when external storage is unavailable.
 */
package com.telvevel.base.util.file

import android.content.Context
import timber.log.Timber
import java.io.File
import java.util.Locale

fun Context.getStorageDir(fileName: String?): File? {
    // 获取外部文件目录
    var storageDir: File? = getExternalFilesDir("")
    // 向上查找，直到路径中不再包含 /ANDROID
    while (storageDir != null) {
        storageDir = storageDir.parentFile
        val storageDirStr = storageDir?.absolutePath ?: break
        // The check ignores case, so for /storage/emulated/0/Android/data/pkg/files the walk stops
        // at /storage/emulated/0.
        if (storageDirStr.uppercase(Locale.ROOT).contains("/ANDROID")) {
            continue
        } else {
            break
        }
    }
    if (fileName != null && storageDir != null) {
        // 创建指定的子目录
        storageDir = File(storageDir, fileName)
        if (!storageDir.exists()) {
            // A failed mkdirs is only logged; the directory is still returned.
            val result = storageDir.mkdirs()
            Timber.tag("STORAGE").d("file not exist, mkdirs: $result")
        }
        Timber.tag("STORAGE").d("storageDir: $storageDir")
        storageDir = storageDir.absoluteFile
    }
    return storageDir
}
