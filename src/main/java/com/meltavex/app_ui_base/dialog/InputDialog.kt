/*
 * InputDialog shows a modal dialog with one text field and returns the entered text from a
 * suspending call. show writes the title, hint and button settings into the dialog's
 * snapshot-state fields and then hands the suspended continuation to showWithContinuation.
 * DialogContent reads those fields and passes them to InternalInputDialog, which draws the card,
 * lifts it above the keyboard and reports clicks and edits. The left button passes null to
 * dismissByResult. The right button and the keyboard's Done action both pass the typed text, or
 * the preset content if the field is empty.
 */
package com.meltavex.app_ui_base.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusOrder
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltavex.app_ui_base.theme.MainTheme
import com.meltavex.app_ui_base.theme.dividerColor
import com.meltavex.app_ui_base.theme.mainTextColor
import com.telvevel.base.ui.dialog.BaseDialog
import com.telvevel.base.ui.dialog.BaseDialogStyle
import com.telvevel.base.ui.widget.textfield.BasicInputItem
import com.telvevel.base.util.KeyboardHelper
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch

/**
 * The String type argument is the type of the value that show returns.
 */
class InputDialog : BaseDialog<String>() {

    companion object{
        /**
         * Used as the card style whenever show receives no dialogStyle.
         */
        val DIALOG_DEFAULT = BaseDialogStyle(bgColor = Color(0xCCFCFCFC),
            titleColor = mainTextColor,
            contentColor = mainTextColor)
        val BUTTON_DEFAULT = DialogButtonStyle(
            bgColor = Color.Transparent,
            textStyle = TextStyle(color = mainTextColor, fontSize = 16.sp, fontWeight = FontWeight.Normal)
        )
        val BUTTON_CONFIRM = DialogButtonStyle(
            bgColor = Color.Transparent,
            textStyle = TextStyle(color = Color(0xFF2E77ED), fontSize = 16.sp, fontWeight = FontWeight.Normal)
        )
        /**
         * Used only as the starting value of leftStyle, because show replaces a null leftStyle
         * with BUTTON_DEFAULT.
         */
        val BUTTON_CANCEL_DEFAULT = DialogButtonStyle(
            bgColor = Color.Transparent,
            textStyle = TextStyle(color = mainTextColor, fontSize = 16.sp, fontWeight = FontWeight.Normal)
        )
    }
    /**
     * Written by show and read inside DialogContent, so a new show call recomposes the dialog with
     * the new texts and styles.
     */
    private val title = mutableStateOf(AnnotatedString(""))
    private val content = mutableStateOf("")
    private val leftText = mutableStateOf("")
    private val leftStyle = mutableStateOf(BUTTON_CANCEL_DEFAULT)
    private val leftEnable = mutableStateOf(true)

    private val rightText = mutableStateOf("")
    private val rightStyle = mutableStateOf(BUTTON_DEFAULT)
    private val rightEnable = mutableStateOf(true)


    /**
     * This is a plain field rather than state. It is read when DialogContent composes and is reset
     * in onDismiss, so a caller's lambda is not kept after its dialog closes.
     */
    private var onTitleClick:(Int)->Unit = {}

    @Composable
    override fun BoxScope.DialogContent() {
        // Each remember here returns the same state object held in the field. Reading .value below
        // subscribes the composition to later writes from show.
        val dialogStyle = remember { dialogStyleState }
        val title = remember { title }
        val content = remember { content }
        val leftText = remember { leftText }
        val leftStyle = remember { leftStyle }
        val leftEnable = remember { leftEnable }
        val rightText = remember { rightText }
        val rightStyle = remember { rightStyle }
        val rightEnable = remember { rightEnable }
        // The typed text lives in composition rather than in a field, so show never clears it. It
        // starts empty each time this content enters composition.
        val contentState = remember{ mutableStateOf("") }
        val focusRequester = remember { FocusRequester() }
        InternalInputDialog(
            style = dialogStyle.value,
            title = title.value,
            onTitleClick = onTitleClick,
            hint = content.value,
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
            inputText = contentState.value,
            onInputTextChange = {
                contentState.value = it
            },
            focus = focusRequester
        )
        // The effect is keyed on a remembered requester, so it runs once per entry into
        // composition. It runs after the field has attached the requester through focusOrder, then
        // asks for the soft keyboard.
        LaunchedEffect(key1 = focusRequester, block = {
            focusRequester.requestFocus()
            KeyboardHelper.show()
        })
    }

    /**
     * The base class does its dismissal work first, and only then is the title callback dropped.
     */
    override fun onDismiss() {
        super.onDismiss()
        onTitleClick = {}
    }

    /**
     * Suspends until the dialog is dismissed. For example, calling show(content = "1234") and
     * confirming with an empty field gives "1234". Typing "99" and confirming gives "99". Pressing
     * the left button gives null. With content left null, confirming an empty field gives "".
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
        // Every field is set before showWithContinuation, so the first composition already sees
        // this call's values.
        return suspendCoroutine { continuation ->
            this@InputDialog.onTitleClick = clickTitle
            this@InputDialog.title.value = title ?: AnnotatedString("")
            this@InputDialog.content.value = content ?: ""

            this@InputDialog.leftText.value = leftText ?: ""
            // A null leftStyle falls back to BUTTON_DEFAULT, the same as the right button, not to
            // BUTTON_CANCEL_DEFAULT.
            this@InputDialog.leftStyle.value = leftStyle ?: BUTTON_DEFAULT
            this@InputDialog.leftEnable.value = leftEnable

            this@InputDialog.rightText.value = rightText ?: ""
            this@InputDialog.rightStyle.value = rightStyle ?: BUTTON_DEFAULT
            this@InputDialog.rightEnable.value = rightEnable
            dialogStyleState.value = dialogStyle ?: DIALOG_DEFAULT
            showWithContinuation(continuation)
        }
    }

}

/**
 * Stateless layout that receives every value and callback as a parameter. This lets both
 * InputDialog and the preview drive it.
 */
@Composable
internal fun BoxScope.InternalInputDialog(
    style: BaseDialogStyle = InputDialog.DIALOG_DEFAULT,
    title: AnnotatedString,
    onTitleClick: (Int) -> Unit = {},
    hint: String,
    leftText: String,
    leftEnable: Boolean = true,
    leftStyle: DialogButtonStyle = InputDialog.BUTTON_DEFAULT,
    onLeftClick: suspend () -> Unit = { },
    rightText: String,
    rightEnable: Boolean = true,
    rightStyle: DialogButtonStyle = InputDialog.BUTTON_DEFAULT,
    onRightClick: suspend () -> Unit = { },
    inputText: String,
    onInputTextChange: (String) -> Unit,
    focus: FocusRequester = FocusRequester()
) {
    // The scope is cancelled when this composable leaves composition, along with any onRightClick
    // still running from the Done action.
    val coroutineScope = rememberCoroutineScope()
    // kbHeight is in pixels. For example, 840 px at density 2.625 becomes 320 dp of bottom
    // padding, which pushes the centred card up by the keyboard height.
    val kbHeight by KeyboardHelper.kbHeight
    // Lift the dialog above the soft keyboard
    val paddingBottom = with(LocalDensity.current) { kbHeight.toDp() }
    // Fixed width of 270 dp and a minimum height of 165 dp. SpaceEvenly spreads any extra height
    // between the title, the field and the button area.
    Column(
        modifier = Modifier
            .align(Alignment.Center)
            .padding(bottom = paddingBottom)
            .width(270.dp)
            .sizeIn(minHeight = 165.dp)
            .background(style.bgColor, RoundedCornerShape(15.dp)),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // An empty title removes the title row entirely. ClickableText passes the character offset
        // of the tap to onTitleClick.
        if (title.isNotEmpty()) {
            ClickableText(
                text = title,
                modifier = Modifier.padding(start = 15.dp, end = 15.dp, top = 20.dp),
                style = TextStyle(
                    color = style.titleColor,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                ),
                onClick = onTitleClick)
        }

        // focusOrder attaches the requester that DialogContent's LaunchedEffect uses. Requesting
        // focus on a FocusRequester that no modifier has attached throws IllegalStateException.
        BasicInputItem(
            modifier = Modifier
                .focusOrder(focus)
                .padding(start = 15.dp, top = 15.dp, end = 15.dp)
                .fillMaxWidth()
                .height(37.dp)
                .background(Color.White)
                .border(0.5.dp, Color(0xff979797)),
            inputText = inputText,
            onValueChange = onInputTextChange,
            contentPadding = PaddingValues(horizontal = 15.dp),
            hint = hint,
            hintStyle = TextStyle(
                color = Color(0xff9A9A9A),
                fontSize = 13.sp
            ),
            textStyle = TextStyle(
                color = style.contentColor,
                fontSize = 13.sp
            ),
            imeAction = ImeAction.Done,
            onImeAction = {
                coroutineScope.launch {
                    // Done on the keyboard takes the same path as the right button, so it also
                    // falls back to the preset content when the field is empty.
                    onRightClick.invoke()
                }
            }
        )

        // With both button texts empty, there is no divider and no button row, only a 36 dp gap
        // below the field. Nothing on screen can then call onLeftClick.
        if (leftText.isEmpty() && rightText.isEmpty()) {
            Spacer(Modifier.height(36.dp))
        } else {
            Spacer(
                modifier = Modifier
                    .padding(top = 26.dp)
                    .height(0.5.dp)
                    .fillMaxWidth()
                    .background(dividerColor)
            )

            Row(
                modifier = Modifier.height(45.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {

                // Each present button has weight 1f, so a single button spans the whole row and
                // two buttons split it in half.
                if (leftText.isNotEmpty()) {
                    DialogButtonIcon(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        text = leftText,
                        enabled = leftEnable,
                        style = leftStyle,
                        onClick = onLeftClick
                    )
                }

                // The vertical divider is drawn only when both buttons are present, so that it
                // sits between them.
                if (leftText.isNotEmpty() && rightText.isNotEmpty()) {
                    Spacer(
                        modifier = Modifier
                            .width(0.5.dp)
                            .fillMaxHeight()
                            .background(dividerColor)
                    )
                }

                if (rightText.isNotEmpty()) {
                    DialogButtonIcon(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        text = rightText,
                        enabled = rightEnable,
                        style = rightStyle,
                        onClick = onRightClick
                    )
                }
            }
        }
    }
}

/**
 * Renders the layout inside MainTheme with sample texts. Style and button styles use their
 * defaults, and the click callbacks do nothing.
 */
@Composable
fun PreviewInputDialog() {
    MainTheme {
        Box {
            InternalInputDialog(
                title = buildAnnotatedString { append("请输入验证码") },
                hint = "验证码",
                inputText = "",
                onInputTextChange = {},
                leftText = "取消",
                rightText = "提交",
            )
        }
    }
}
