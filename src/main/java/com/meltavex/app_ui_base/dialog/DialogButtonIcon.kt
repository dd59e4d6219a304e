/*
 * Lays out one dialog button as a horizontally and vertically centered row, taking its fill,
 * shape, icon and text style from a DialogButtonStyle and using fixed fallbacks wherever the style
 * leaves a value null.
 */
package com.meltavex.app_ui_base.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import com.telvevel.base.ui.widget.click
import com.telvevel.base.ui.widget.image.ResImage

/**
 * A dialog button: the style's background and shape, its optional icon (tinted with iconHintColor)
 * before the text, and onClick while enabled.
 */
@Composable
fun DialogButtonIcon(
    modifier: Modifier,
    text: String,
    enabled: Boolean,
    style: DialogButtonStyle,
    onClick: suspend () -> Unit
) {
    // The enabled flag only gates the click, so a disabled button is drawn with the same colors
    // and shape unless the caller passes a different style; a null shape fills a plain rectangle.
    Row(
        modifier = modifier
            .background(style.bgColor, style.shape ?: RectangleShape)
            .click(enable = enabled) { onClick() },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Without an icon only the text is laid out. A missing width or height falls back to 16
        // dp, so a style with only iconWidth = 20.dp draws a 20 by 16 dp icon, followed by a 5 dp
        // gap.
        style.icon?.let {
            ResImage(
                Modifier.padding(end = 5.dp).size(style.iconWidth ?: 16.dp, style.iconHeight ?: 16.dp),
                res = it,
                tintColor = style.iconHintColor
            )
        }
        Text(text = text, style = style.textStyle)
    }
}
