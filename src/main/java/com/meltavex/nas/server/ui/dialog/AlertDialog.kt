/*
 * Extension functions on AlertDialog that show fixed single-button prompts: one for a missing
 * network or WiFi connection, and one asking the user to scan the QR code with another phone.
 */
package com.meltavex.nas.server.ui.dialog

import androidx.compose.ui.text.AnnotatedString

import com.meltavex.app_ui_base.dialog.AlertDialog

suspend fun AlertDialog.showNoWifiConnect(): Int? = show(
    title = AnnotatedString("提示"),
    content = AnnotatedString("当前设备未联网或连接WiFi，请先进行联网或连接WiFi"),
    rightText = "好的",
    rightStyle = AlertDialog.BUTTON_DEFAULT,
)

suspend fun AlertDialog.showQrCodeHint(): Int? = show(
    title = AnnotatedString("提示"),
    content = AnnotatedString("请使用另外的手机直接扫码下载“闲云”\n或者到应用市场搜索“闲云”安装"),
    rightText = "好的",
    rightStyle = AlertDialog.BUTTON_DEFAULT,
)
