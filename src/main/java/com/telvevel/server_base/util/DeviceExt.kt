/*
 * Returns a MemoryInfo filled from the activity system service; if that service is unavailable,
 * the object comes back unfilled.
 */
package com.telvevel.server_base.util

import android.app.ActivityManager
import android.content.Context

fun Context.getMemoryInfo(): ActivityManager.MemoryInfo {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    val memoryInfo = ActivityManager.MemoryInfo()
    activityManager?.getMemoryInfo(memoryInfo)
    return memoryInfo
}
