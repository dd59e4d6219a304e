/*
 * Bundles a dialog button's look into one value: background, text style, an optional icon with its
 * size and tint, and shape.
 */
package com.meltavex.app_ui_base.dialog

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

/**
 * Only textStyle must be supplied; the background defaults to transparent and every other field
 * defaults to null.
 */
data class DialogButtonStyle(
    val bgColor: Color = Color.Transparent,
    val textStyle: TextStyle,
    val icon: Int? = null,
    val iconWidth: Dp? = null,
    val iconHeight: Dp? = null,
    val iconHintColor: Color? = null, // 一些icon的颜色 需要组件的hint提供一个颜色
    val shape: Shape? = null,
)
