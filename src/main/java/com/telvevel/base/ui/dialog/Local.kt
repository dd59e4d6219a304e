/*
 * Keeps one ComposeDialogs per Activity as a tag on its decor view, creating it on first access,
 * and finds dialogs in it by type.
 */
package com.telvevel.base.ui.dialog

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalContext
import com.snowskunk.nas.server.R

/**
 * 管理App内所有弹窗
 */
val LocalDialogs = compositionLocalOf<ComposeDialogs?> { null }

/**
 * Returns null outside an Activity or when no registered dialog is a T; otherwise returns the
 * first match.
 */
@Composable
inline fun <reified T : CoreDialog<*>> getDialog(): T? {
    val activity = LocalContext.current as? Activity ?: return null
    return activity.getDialogs().allDialogs.find { it is T } as T?
}

fun Activity.getDialogs(): ComposeDialogs {
    val localDialogs =
        window.decorView.getTag(R.id.dialog_holder)
    if (localDialogs is ComposeDialogs) {
        return localDialogs
    }
    return ComposeDialogs().apply {
        this@getDialogs.window.decorView.setTag(R.id.dialog_holder, this)
    }
}
