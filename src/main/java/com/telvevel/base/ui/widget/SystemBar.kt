/*
 * Provides a nullable SystemUiController through composition, null where no provider is set, plus
 * extensions that set the status bar color and pick icon darkness. The private helper chooses
 * icons from the bar color itself unless the bar is transparent.
 */
package com.telvevel.base.ui.widget

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import com.google.accompanist.systemuicontroller.SystemUiController

/**
 * 提供 SystemBar 控制器的 CompositionLocal
 */
val LocalSystemBarController: ProvidableCompositionLocal<SystemUiController?> = compositionLocalOf<SystemUiController?> {
    null
}

fun SystemUiController.setDarkIcon(useDarkIcons: Boolean) {
    setStatusBarColor(Color.Transparent, darkIcons = useDarkIcons)
}

private fun SystemUiController.setStatusBar(
    statusBarColor: Color,
    forceDarkIcon: Boolean
) {
    setStatusBarColor(
        statusBarColor,
        darkIcons = if (statusBarColor == Color.Transparent) {
            !forceDarkIcon
        } else {
            // Opaque colors get dark icons only when bright; for example, white has luminance 1.0
            // and gets dark icons, while black at 0 gets light ones.
            statusBarColor.luminance() > 0.5f
        }
    )
}
