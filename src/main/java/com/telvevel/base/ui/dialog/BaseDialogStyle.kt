/*
 * Groups the background, content and title colours of a dialog; NORMAL is the default set,
 * near-white with dark text.
 */
package com.telvevel.base.ui.dialog

import androidx.compose.ui.graphics.Color

data class BaseDialogStyle(
    val bgColor: Color,
    val contentColor: Color,
    val titleColor: Color
) {
    companion object {
        val NORMAL = BaseDialogStyle(
            bgColor = Color(0xEEFCFCFC),
            contentColor = Color.Black,
            titleColor = Color(0xFF41464B)
        )
    }
}
