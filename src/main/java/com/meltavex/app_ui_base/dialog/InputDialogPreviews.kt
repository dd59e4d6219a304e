/*
 * Renders a design-time preview of InternalInputDialog inside a full-width, 400dp-tall box with a
 * half-transparent black background.
 */
package com.meltavex.app_ui_base.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Preview
@Composable
private fun InternalInputDialogPreview1() {
    Box(Modifier.fillMaxWidth().height(400.dp).background(color = Color.Black.copy(alpha = 0.5f))) {
        // inputText is fixed as empty and onInputTextChange does nothing, so typing in the preview
        // never changes the field and only the hint shows.
        InternalInputDialog(
            title = AnnotatedString("新建文件夹"),
            hint = "输入文件夹名称",
            leftText = "取消",
            rightText = "新建",
            inputText = "",
            onInputTextChange = {}
        )
    }
}
