package com.meltavex.app_ui_base.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

import com.telvevel.base.ui.theme.CommonContent
import com.telvevel.base.ui.theme.Theme

/**
 * Both palettes set the same colors; only the darkColors and lightColors defaults for the unset
 * slots differ.
 */
private val DarkColorPalette = darkColors(
    primary = MainColor,
    primaryVariant = MainColor,
    secondary = Teal500,
    error = RED500
)

private val LightColorPalette = lightColors(
    primary = MainColor,
    primaryVariant = MainColor,
    secondary = Teal500,
    error = RED500
)

/**
 * darkTheme defaults to the system setting; pass it to force a palette.
 */
@Composable
fun MainTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable() () -> Unit
) {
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
        )
    ) {
        content()
    }
}
