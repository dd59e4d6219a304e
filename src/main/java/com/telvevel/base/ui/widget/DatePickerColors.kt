/*
 * Groups the colors for a picker's buttons, title, divider and wheel; divider and selected-wheel
 * defaults derive from confirm, so overriding confirm alone recolors them.
 */
package com.telvevel.base.ui.widget

import androidx.compose.ui.graphics.Color

data class DatePickerColors(
    val cancel: Color = Color(0xFFE45252),
    val title: Color = Color(0xFF7B7B7B),
    val confirm: Color = Color(0xFF0CBAC9),
    val divider: Color = confirm.copy(alpha = 0.8f),
    val wheel: Color = Color.Black,
    val wheelSelectedColor: Color = confirm
)
