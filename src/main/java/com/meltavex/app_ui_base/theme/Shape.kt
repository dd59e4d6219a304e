/*
 * Material shape theme where small and medium components get 4 dp corners and large ones 10 dp.
 */
package com.meltavex.app_ui_base.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp

/**
 * Built once, so every read returns this same Shapes instance.
 */
val shapes = Shapes(small = RoundedCornerShape(4.dp), medium = RoundedCornerShape(4.dp), large = RoundedCornerShape(10.dp))
