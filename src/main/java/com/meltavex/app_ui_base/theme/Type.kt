package com.meltavex.app_ui_base.theme

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Body text is 16 sp at normal weight in the platform default family. Only the body1 style is
// customized; the rest keep their defaults. Built once, so every read returns this same instance.
val typography = Typography(body1 = TextStyle(fontFamily = FontFamily.Default, fontWeight = FontWeight.Normal, fontSize = 16.sp))
