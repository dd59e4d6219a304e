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
import androidx.compose.runtime.getValue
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
import com.telvevel.base.ui.dialog.BaseDialogStyle
import com.telvevel.base.ui.widget.textfield.BasicInputItem
import com.telvevel.base.util.KeyboardHelper

import kotlinx.coroutines.launch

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
    // This scope is tied to the composition, so a pending click handler is cancelled when the
    // dialog leaves it.
    val coroutineScope = rememberCoroutineScope()
    // The height comes in pixels. Reading the state here recomposes the dialog each time the
    // keyboard opens or closes.
    val kbHeight by KeyboardHelper.kbHeight
    // Lift the dialog above the soft keyboard
    val paddingBottom = with(LocalDensity.current) { kbHeight.toDp() }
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
        // An empty title drops the text and its top padding entirely.
        if (title.isNotEmpty()) {
            // The click callback receives the character offset that was tapped in the title, so
            // callers can react to one annotated span.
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

        // Padding comes before the size, background and border, so the 37dp white framed box sits
        // 15dp in from the dialog edges.
        BasicInputItem(
            modifier = Modifier
                .focusOrder(focus)
                .padding(start = 15.dp, top = 15.dp, end = 15.dp)
                .fillMaxWidth()
                .height(37.dp)
                .background(Color.White)
                .border(0.5.dp, Color(0xff979797)),
            text = inputText,
            onTextChanged = onInputTextChange,
            contentPadding = PaddingValues(horizontal = 15.dp),
            ellipsis = false,
            hint = hint,
            hintStyle = TextStyle(
                color = Color(0xff9A9A9A),
                fontSize = 13.sp
            ),
            contentStyle = TextStyle(
                color = style.contentColor,
                fontSize = 13.sp
            ),
            imeAction = ImeAction.Done,
            onImeActionClick = {
                coroutineScope.launch {
                    // Keyboard Done runs the same callback as the right button, in this
                    // composition's scope because it is a suspend function. It fires even when the
                    // right button is hidden or disabled.
                    onRightClick.invoke()
                }
            }
        )

        // With no buttons, this fixed gap keeps a bottom margin in place of the divider and button
        // row.
        if (leftText.isEmpty() && rightText.isEmpty()) {
            Spacer(Modifier.height(36.dp))
        } else {
            // Padding comes before the background, so only a 0.5dp line is drawn, with a clear
            // 26dp gap above it.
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

                // Each button has weight 1, so a lone button fills the row and two buttons split
                // it evenly.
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

                // The vertical divider only makes sense between two buttons.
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
