package com.telvevel.server_base.util

import android.app.ActivityManager
import android.content.Context

fun Context.getMemoryInfo(): ActivityManager.MemoryInfo {
    // If the service is unavailable, the returned info keeps default zero fields.
    val act = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    val memoryInfo = ActivityManager.MemoryInfo()
    act?.getMemoryInfo(memoryInfo)
    return memoryInfo
}
