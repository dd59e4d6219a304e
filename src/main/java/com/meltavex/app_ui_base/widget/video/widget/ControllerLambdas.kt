package com.meltavex.app_ui_base.widget.video.widget

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

// White 14sp label used by the player controller
internal val controllerText: @Composable (String) -> Unit = {
    Text(it, color = Color.White, fontSize = 14.sp)
}
