package com.meltavex.app_ui_base.dialog

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import com.telvevel.base.ui.dialog.BaseDialog

/**
 * The personal information guide shown until the user agrees (see common() in CommonScreen).
 * showWarning answers 0 for the user agreement link, 1 for the privacy policy link, 2 for
 * "不同意并退出" and 3 for "同意".
 */
class PersonalInformationGuideDialog : BaseDialog<Int>() {

    private val content = buildAnnotatedString {
        append("请你在使用前仔细阅读")
        pushStringAnnotation(LINK, "0")
        append("《用户协议》")
        pop()
        append("和")
        pushStringAnnotation(LINK, "1")
        append("《隐私政策》")
        pop()
        append("，点击“同意”即表示你已阅读并同意上述条款。")
    }

    @Composable
    override fun BoxScope.DialogContent() {
        InternalAlertDialog(
            title = AnnotatedString("个人信息保护指引"),
            content = content,
            onContentClick = { offset ->
                content.getStringAnnotations(LINK, offset, offset).firstOrNull()
                    ?.let { dismissByResult(it.item.toInt()) }
            },
            leftText = "不同意并退出",
            leftStyle = AlertDialog.BUTTON_DEFAULT_CANCEL,
            onLeftClick = { dismissByResult(2) },
            rightText = "同意",
            onRightClick = { dismissByResult(3) },
        )
    }

    suspend fun showWarning(): Int? = showForResult()

    private companion object {
        const val LINK = "link"
    }
}
