package com.meltavex.app_ui_base.theme

import androidx.compose.ui.graphics.Color

val mainColor: Color = Color(0xFF41464B)
/**
 * Alpha copies keep mainColor's RGB, so these shades follow any change to it.
 */
val secondColor:Color = mainColor.copy(alpha = 0.6f)
val SecondColor2:Color = mainColor.copy(alpha = 0.3f)
val mainTextColor:Color = mainColor
val secondTextColor:Color = mainTextColor.copy(alpha = 0.6f)
val SecondTextColor2:Color = mainTextColor.copy(alpha = 0.3f)
/**
 * Alpha 0x99 is 153/255 = 0.6, the same color as secondColor.
 */
val Teal500 = Color(0x9941464B)
val RED500 = Color(0xFFE45252)
val Blue500 = Color(0xFF2E77ED)
val backgroundColor = Color(0xFFF9F9F9)
val dividerColor = Color(0xFFBABABA)
