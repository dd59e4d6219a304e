/*
 * Renders two design-time previews of InternalAlertDialog. Each one sits inside a full-width,
 * 400dp-tall box with a half-transparent black background, so the dialog appears over a dimmed
 * backdrop. The first preview passes plain AnnotatedString text. The second builds its content
 * with buildAnnotatedString to show mixed styling.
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
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Preview
@Composable
private fun InternalAlertDialogPreview1() {
    Box(Modifier.fillMaxWidth().height(400.dp).background(color = Color.Black.copy(alpha = 0.5f))) {
        InternalAlertDialog(
            title = AnnotatedString("提示"),
            content = AnnotatedString("该设备需要向管理员申请授权才能访问\n是否现在发送申请？\n"),
            leftText = "取消",
            rightText = "申请授权"
        )
    }
}

@Preview
@Composable
private fun InternalAlertDialogPreview2() {
    Box(Modifier.fillMaxWidth().height(400.dp).background(color = Color.Black.copy(alpha = 0.5f))) {
        InternalAlertDialog(
            title = AnnotatedString("提示"),
            content = buildAnnotatedString {
                append("未检测到附近的闲云NAS设备，请确保当前手机与闲云NAS设备连接了同一WIFI")
                // The two newlines leave one empty line between the message and the styled line
                // below it.
                append("\n\n")
                // Only the text appended inside withStyle takes the span colour; the message
                // before it keeps the dialog's default text style.
                withStyle(SpanStyle(color = Color(0xFF4284EE))) {
                    append("了解如何搭建闲云NAS？")
                }
            },
            leftText = "取消",
            rightText = "申请授权"
        )
    }
}
