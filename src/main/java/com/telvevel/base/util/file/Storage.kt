package com.telvevel.base.util.file

import android.content.Context
import logging.Logger2
import java.io.File
import java.util.Locale

fun Context.getStorageDir(fileName: String?): File? {
    // 获取外部文件目录
    var storageDir: File? = getExternalFilesDir("")
    // 向上查找，直到路径中不再包含 /ANDROID
    while (storageDir != null) {
        storageDir = storageDir.parentFile
        val storageDirStr = storageDir?.absolutePath ?: break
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
            val result = storageDir.mkdirs()
            Logger2.of("STORAGE").log("file not exist, mkdirs: $result")
        }
        Logger2.of("STORAGE").log("storageDir: $storageDir")
        storageDir = storageDir.absoluteFile
    }
    return storageDir
}
