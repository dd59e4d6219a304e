package com.meltavex.app_ui_base.dialog

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.meltavex.app_ui_base.theme.mainTextColor
import com.telvevel.base.ui.dialog.BaseDialog
import com.telvevel.base.ui.dialog.BaseDialogStyle
import com.telvevel.base.util.KeyboardHelper

import kotlin.coroutines.suspendCoroutine

class InputDialog : BaseDialog<String>() {

    companion object{
        val DIALOG_DEFAULT = BaseDialogStyle(backgroundColor = Color(0xCCFCFCFC),
            titleTextColor = mainTextColor,
            contentTextColor = mainTextColor)
        val BUTTON_DEFAULT = DialogButtonStyle(
            backGroundColor = Color.Transparent,
            textStyle = TextStyle(color = mainTextColor, fontSize = 16.sp, fontWeight = FontWeight.Normal)
        )
        val BUTTON_CONFIRM = DialogButtonStyle(
            backGroundColor = Color.Transparent,
            textStyle = TextStyle(color = Color(0xFF2E77ED), fontSize = 16.sp, fontWeight = FontWeight.Normal)
        )
        val BUTTON_CANCEL_DEFAULT = DialogButtonStyle(
            backGroundColor = Color.Transparent,
            textStyle = TextStyle(color = mainTextColor, fontSize = 16.sp, fontWeight = FontWeight.Normal)
        )
    }
    private val title = mutableStateOf(AnnotatedString(""))
    private val content = mutableStateOf("")
    private val leftText = mutableStateOf("")
    private val leftStyle = mutableStateOf(BUTTON_CANCEL_DEFAULT)
    private val leftEnable = mutableStateOf(true)

    private val rightText = mutableStateOf("")
    private val rightStyle = mutableStateOf(BUTTON_DEFAULT)
    private val rightEnable = mutableStateOf(true)


    private var onTitleClick:(Int)->Unit = {}

    @Composable
    override fun DialogContent(scope: BoxScope) {
        val dialogStyle = remember { getDialogStyleState() }
        val title = remember { title }
        val content = remember { content }
        val leftText = remember { leftText }
        val leftStyle = remember { leftStyle }
        val leftEnable = remember { leftEnable }
        val rightText = remember { rightText }
        val rightStyle = remember { rightStyle }
        val rightEnable = remember { rightEnable }
        // Typed text lives only in this composition, so it starts empty each time the content is
        // composed, not carried over from an earlier show.
        val contentState = remember{ mutableStateOf("") }
        val focusRequester = remember { FocusRequester() }
        // The left button dismisses with null; the right button dismisses with the typed text.
        InternalInputDialog(
            scope = scope,
            dialogStyle = dialogStyle.value,
            title = title.value,
            onTitleClick = onTitleClick,
            content = content.value,
            leftText = leftText.value,
            leftEnable = leftEnable.value,
            leftStyle = leftStyle.value,
            onLeftClick = { dismissByResult(null) },
            rightText = rightText.value,
            rightEnable = rightEnable.value,
            rightStyle = rightStyle.value,
            onRightClick = {
                // An empty input falls back to the preset content
                val newText = contentState.value.takeIf { it.isNotEmpty() }
                dismissByResult(newText ?: content.value)
            },
            value = contentState.value,
            onTextChanged = {
                contentState.value = it
            },
            focusRequester = focusRequester
        )
        // The effect is keyed on a remembered requester, so it runs once per entry into
        // composition. It runs after composition is applied, so focus is requested once
        // InternalInputDialog has been given the requester, and the keyboard is shown after that.
        LaunchedEffect(key1 = focusRequester, block = {
            focusRequester.requestFocus()
            KeyboardHelper.show()
        })
    }

    override fun onDismiss() {
        super.onDismiss()
        // Resetting the handler stops the caller's title callback from being kept after dismissal.
        onTitleClick = {}
    }

    /**
     * A null text argument becomes an empty string and a null style becomes the default. The right
     * button returns the preset content when nothing was typed.
     */
    suspend fun show(
        title: AnnotatedString? = null,
        content:String? = null,
        clickTitle: (Int) -> Unit = {},
        leftText:String? = null,
        rightText:String? = null,
        leftEnable:Boolean = true,
        rightEnable:Boolean = true,
        leftStyle:DialogButtonStyle? = null,
        rightStyle:DialogButtonStyle? = null,
        dialogStyle:BaseDialogStyle? = null
    ):String? {
        // Every state field is assigned before showWithContinuation, so the dialog's first
        // composition already sees this call's title, texts and styles.
        return suspendCoroutine { continuation ->
            this@InputDialog.onTitleClick = clickTitle
            this@InputDialog.title.value = title ?: AnnotatedString("")
            this@InputDialog.content.value = content ?: ""

            this@InputDialog.leftText.value = leftText ?: ""
            this@InputDialog.leftStyle.value = leftStyle ?: BUTTON_DEFAULT
            this@InputDialog.leftEnable.value = leftEnable

            this@InputDialog.rightText.value = rightText ?: ""
            this@InputDialog.rightStyle.value = rightStyle ?: BUTTON_DEFAULT
            this@InputDialog.rightEnable.value = rightEnable
            getDialogStyleState().value = dialogStyle ?: DIALOG_DEFAULT
            showWithContinuation(continuation)
        }
    }

}
