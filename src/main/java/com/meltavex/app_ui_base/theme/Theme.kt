/*
 * Builds the app's Material theme by picking a dark or light palette and handing it, with
 * typography and shapes, to CommonContent. CommonContent also receives the library's dialog
 * instances and then renders the caller's content inside.
 */
package com.meltavex.app_ui_base.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.meltavex.app_ui_base.dialog.BottomActionDialog
import com.meltavex.app_ui_base.dialog.InputDialog
import com.meltavex.app_ui_base.dialog.PermissionDialog
import com.meltavex.app_ui_base.dialog.PersonalInformationGuideDialog
import com.meltavex.app_ui_base.dialog.QRCodeDialog
import com.meltavex.app_ui_base.dialog.UpgradeDialog

import com.telvevel.base.ui.theme.CommonContent
import com.telvevel.base.ui.theme.Theme

private val DarkColorPalette = darkColors(
    primary = mainColor,
    primaryVariant = mainColor,
    secondary = Teal500,
    error = RED500
)

private val LightColorPalette = lightColors(
    primary = mainColor,
    primaryVariant = mainColor,
    secondary = Teal500,
    error = RED500
)

@Composable
fun MainTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable() () -> Unit
) {
    // Both palettes set the same four colors, so this choice only changes the other darkColors or
    // lightColors defaults, such as background and surface.
    val colors = if (darkTheme) {
        DarkColorPalette
    } else {
        LightColorPalette
    }

    CommonContent(
        theme = Theme(
            colors = colors,
            typography = typography,
            shapes = shapes
        ),
        // The library's dialogs that its screens and the app look up; AlertDialog is registered by
        // the application (ComposeDialogs.registerDialog).
        dialogs = remember {
            // Remember keeps this one array across recompositions, so the dialog instances are not
            // recreated each time MainTheme recomposes.
            arrayOf(InputDialog(), PermissionDialog(), BottomActionDialog(), QRCodeDialog(), UpgradeDialog(), PersonalInformationGuideDialog())
        }
    ) {
        content()
    }
}
