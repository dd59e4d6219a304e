/*
 * Shows a toast from any Context, keeping the last toast and its time at file level.
 */
@file:JvmName("ToastKt")

package com.telvevel.base.util.common

import android.content.Context
import android.widget.Toast

private var lastShowToastTime: Long = 0
private var lastToast: Toast? = null
fun Context.toast(
    content: String,
    duration: Int = Toast.LENGTH_SHORT,
    cancelLast: Boolean = true
) {
    val now = System.currentTimeMillis()
    // When cancelLast is false, a call less than 2000 ms after the last toast, for example at 1500
    // ms, is dropped.
    if (cancelLast) lastToast?.cancel()
    else if (now - lastShowToastTime < 2000) return
    lastToast = Toast.makeText(this, content, duration).also {
        it.show()
    }
    lastShowToastTime = now
}
