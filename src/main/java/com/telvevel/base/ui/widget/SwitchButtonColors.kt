/*
 * Colors for a switch's open, closed and indicator states; disabled defaults to open.
 */
package com.telvevel.base.ui.widget

import androidx.compose.ui.graphics.Color

data class SwitchButtonColors(
    val open: Color = Color(0xFFE45252),
    val close: Color = Color(0xFF7B7B7B),
    val disable: Color = open,//禁用状态下的颜色默认与开启时相同
    val indicator: Color = Color(0xFF3D3F52),
)
