/*
 * Shows a two-button alert dialog as a suspend call and returns a result code. Each show call
 * writes the title, content, button labels, enabled flags and styles into Compose state holders,
 * then suspends and hands its continuation to BaseDialog's showWithContinuation. DialogContent
 * reads those holders into InternalAlertDialog, and each button click calls dismissByResult with
 * its own code. onDismiss clears the click callbacks after the base dismissal.
 */
package com.meltavex.app_ui_base.dialog

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.meltavex.app_ui_base.theme.mainTextColor
import com.telvevel.base.ui.dialog.BaseDialog
import com.telvevel.base.ui.dialog.BaseDialogStyle
import com.telvevel.base.util.KeyboardHelper

import kotlin.coroutines.suspendCoroutine

class AlertDialog : BaseDialog<Int>() {

    companion object {

        /**
         * The right button passes RESULT_RIGHT to dismissByResult and the left button passes
         * RESULT_LEFT.
         */
        const val RESULT_RIGHT = 1
        const val RESULT_LEFT = 0
        const val RESULT_NONE = -1

        val DIALOG_DEFAULT = BaseDialogStyle(Color(0xCCFCFCFC), mainTextColor, mainTextColor)
        /**
         * All three button presets have a transparent background and 16sp normal-weight text, and
         * differ only in text colour.
         */
        val BUTTON_DEFAULT = DialogButtonStyle(
            Color.Transparent,
            TextStyle(
                Color(0xFF2E77ED),
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal
            )
        )
        val BUTTON_DEFAULT_CANCEL = DialogButtonStyle(
            Color.Transparent,
            TextStyle(mainTextColor, fontSize = 16.sp, fontWeight = FontWeight.Normal)
        )
        val BUTTON_DEFAULT_DELETE = DialogButtonStyle(
            Color.Transparent,
            TextStyle(Color(0xFFD0021B), fontSize = 16.sp, fontWeight = FontWeight.Normal)
        )
    }

    /**
     * Every show call overwrites these holders, so nothing from an earlier showing carries over.
     * Null texts become empty strings, and null button styles become BUTTON_DEFAULT.
     */
    private val titleState = mutableStateOf(AnnotatedString(""))
    private val contentState = mutableStateOf(AnnotatedString(""))

    private val leftState = mutableStateOf("")
    private val leftStyleState = mutableStateOf(BUTTON_DEFAULT)
    private val leftEnableState = mutableStateOf(true)

    private val rightState = mutableStateOf("")
    private val rightStyleState = mutableStateOf(BUTTON_DEFAULT)
    private val rightEnableState = mutableStateOf(true)

    /**
     * These are plain vars, not state, so composition only sees them when DialogContent runs. That
     * is why show assigns them before suspending.
     */
    private var onTitleClick: (offset: Int) -> Unit = {}
    private var onContentClick: (offset: Int) -> Unit = {}

    @Composable
    override fun BoxScope.DialogContent() {

        val focusManager = LocalFocusManager.current
        // Keyed on Unit, so it runs once each time the content enters composition, clearing focus
        // and hiding the keyboard.
        LaunchedEffect(Unit){
            focusManager.clearFocus()
            KeyboardHelper.hide()
        }
        // Reading each holder's value here subscribes this composable, so a later change made by
        // show triggers recomposition with the new value.
        InternalAlertDialog(
            remember { dialogStyleState }.value,
            remember { titleState }.value,
            onTitleClick,
            remember { contentState }.value,
            onContentClick,
            remember { leftState }.value,
            remember { leftEnableState }.value,
            remember { leftStyleState }.value,
            { dismissByResult(RESULT_LEFT) },
            remember { rightState }.value,
            remember { rightEnableState }.value,
            remember { rightStyleState }.value,
            { dismissByResult(RESULT_RIGHT) }
        )
    }

    override fun onDismiss() {
        super.onDismiss()
        // Resetting these to no-ops means the dialog no longer holds the caller's lambdas, or
        // anything they capture, once it is dismissed.
        onTitleClick = {}
        onContentClick = {}
    }

    suspend fun show(
        title: AnnotatedString? = null,
        content: AnnotatedString? = null,
        onTitleClick: (offset: Int) -> Unit = {},
        onContentClick: (offset: Int) -> Unit = {},
        leftText: String? = null,
        rightText: String? = null,
        leftEnabled: Boolean = true,
        rightEnabled: Boolean = true,
        leftStyle: DialogButtonStyle? = null,
        rightStyle: DialogButtonStyle? = null,
        dialogStyle: BaseDialogStyle? = null
    ): Int? {
        this.onTitleClick = onTitleClick
        this.onContentClick = onContentClick
        titleState.value = title ?: AnnotatedString("")
        contentState.value = content ?: AnnotatedString("")
        leftState.value = leftText ?: ""
        leftStyleState.value = leftStyle ?: BUTTON_DEFAULT
        leftEnableState.value = leftEnabled
        rightState.value = rightText ?: ""
        rightStyleState.value = rightStyle ?: BUTTON_DEFAULT
        rightEnableState.value = rightEnabled
        dialogStyleState.value = dialogStyle ?: BaseDialogStyle.NORMAL
        // The caller stays suspended until the continuation passed to showWithContinuation is
        // resumed, and show returns whatever value it is resumed with.
        return suspendCoroutine {
            showWithContinuation(it)
        }
    }

    suspend fun show(
        title: String? = null,
        content: String? = null,
        onTitleClick: (offset: Int) -> Unit = {},
        onContentClick: (offset: Int) -> Unit = {},
        leftText: String? = null,
        rightText: String? = null,
        leftEnabled: Boolean = true,
        rightEnabled: Boolean = true,
        leftStyle: DialogButtonStyle? = null,
        rightStyle: DialogButtonStyle? = null,
        dialogStyle: BaseDialogStyle? = null
    ): Int? {
        // Plain strings are wrapped as span-free AnnotatedStrings, with null becoming
        // AnnotatedString(""). All other arguments pass through unchanged.
        return show(
            AnnotatedString(title ?: ""),
            AnnotatedString(content ?: ""),
            onTitleClick,
            onContentClick,
            leftText,
            rightText,
            leftEnabled,
            rightEnabled,
            leftStyle,
            rightStyle,
            dialogStyle
        )
    }


}
