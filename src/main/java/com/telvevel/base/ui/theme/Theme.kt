/*
 * Groups Material colors, typography and shapes into one theme value.
 */
package com.telvevel.base.ui.theme

import androidx.compose.material.Colors
import androidx.compose.material.Shapes
import androidx.compose.material.Typography

/**
 * If darkColors is omitted it equals colors, so dark mode uses the same palette.
 */
data class Theme(
    val colors: Colors,
    val darkColors: Colors = colors,
    val typography: Typography,
    val shapes: Shapes
)
