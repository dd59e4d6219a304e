/*
 * Adds a Modifier extension that puts a shadow and a same-shaped background colour behind a
 * composable, clipping its content to that shape.
 */
package com.telvevel.base.ui.widget

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 添加背景色+阴影
 *
 * @param color background颜色
 * @param shape 形状
 * @param elevation 阴影高度，内容按阴影形状剪裁
 */
fun Modifier.bgClickable(color: Color, shape: Shape = RectangleShape, elevation: Dp = 0.dp): Modifier {
    // The shadow is applied before the background, with clip set to true, so the background and
    // all later content are clipped to the shape.
    return this.shadow(elevation, shape, true).background(color, shape)
}
