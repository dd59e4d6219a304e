package com.google.accompanist.systemuicontroller

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver

/**
 * A local copy of accompanist's private default for transformColorForLightContent: where the
 * system can't draw dark icons, the bar colour is darkened with a 30 % black scrim so light icons
 * stay readable.
 */
val BlackScrimmed: (Color) -> Color = { original -> Color.Black.copy(alpha = 0.3f).compositeOver(original) }
