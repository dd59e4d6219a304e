/*
 * Lays out a centred alert card inside a Box, with an optional bold title, optional centred body
 * text and a button bar holding up to two buttons. Each part appears only when its text is
 * non-empty, so a caller hides a part by passing an empty string. Title and body pass the tapped
 * character offset to their callbacks, so a caller can look up annotations at that offset. Button
 * taps go to suspend callbacks that are handed on to DialogButtonIcon.
 */
package com.meltavex.app_ui_base.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltavex.app_ui_base.theme.MainTheme
import com.meltavex.app_ui_base.theme.dividerColor
import com.telvevel.base.ui.dialog.BaseDialogStyle

/**
 * Must be called inside a Box, because the card centres itself with BoxScope.align.
 */
@Composable
fun BoxScope.InternalAlertDialog(
    style: BaseDialogStyle = AlertDialog.DIALOG_DEFAULT,
    title: AnnotatedString,
    onTitleClick: (offsetIndex: Int) -> Unit = { },
    content: AnnotatedString,
    onContentClick: (offsetIndex: Int) -> Unit = { },
    leftText: String,
    leftEnable: Boolean = true,
    leftStyle: DialogButtonStyle = AlertDialog.BUTTON_DEFAULT,
    onLeftClick: suspend () -> Unit = { },
    rightText: String,
    rightEnable: Boolean = true,
    rightStyle: DialogButtonStyle = AlertDialog.BUTTON_DEFAULT,
    onRightClick: suspend () -> Unit = { },
) {
    // The width is fixed at 270dp, and the height is at least 165dp but grows with the content.
    // SpaceEvenly spreads any leftover height between the children when the content is short.
    Column(
        modifier = Modifier
            .align(Alignment.Center)
            .width(270.dp)
            .sizeIn(minHeight = 165.dp)
            .background(
                color = style.bgColor, shape = RoundedCornerShape(15.dp)
            ),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // An empty title is skipped entirely. ClickableText passes the character offset of the
        // tap, within the annotated string, to onTitleClick.
        if (title.isNotEmpty()) {
            ClickableText(
                text = title,
                modifier = Modifier.padding(start = 15.dp, top = 20.dp, end = 15.dp),
                style = TextStyle(
                    color = style.titleColor, fontSize = 17.sp, fontWeight = FontWeight.Bold
                ),
                onClick = onTitleClick
            )
        }
        // The body text is centred and smaller than the title, and it uses the same empty check
        // and offset callback as the title.
        if (content.isNotEmpty()) {
            ClickableText(
                text = content,
                modifier = Modifier.padding(start = 15.dp, top = 10.dp, end = 15.dp),
                style = TextStyle(
                    color = style.contentColor,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                ),
                onClick = onContentClick,
            )
        }
        // With no button texts, a 36dp gap replaces both the divider and the button bar, so the
        // card keeps space at its bottom.
        if (leftText.isEmpty() && rightText.isEmpty()) {
            Spacer(modifier = Modifier.height(36.dp))
        } else {
            // This full-width 0.5dp hairline separates the text from the buttons. Padding comes
            // before background, so the 20dp above the line is left transparent rather than filled
            // with the divider colour.
            Spacer(
                modifier = Modifier
                    .padding(top = 20.dp)
                    .height(0.5.dp)
                    .fillMaxWidth()
                    .background(color = dividerColor)
            )
            // Each button gets weight(1f), so two buttons split the row's width equally and a lone
            // button takes all of it.
            Row(
                modifier = Modifier.height(45.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // A button is left out when its text is empty, even if it is enabled or has a
                // click handler.
                if (leftText.isNotEmpty()) {
                    DialogButtonIcon(
                        Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        leftText,
                        leftEnable,
                        leftStyle,
                        onLeftClick
                    )
                }
                // The vertical hairline between the buttons appears only when both buttons are
                // present.
                if (leftText.isNotEmpty() && rightText.isNotEmpty()) {
                    Spacer(
                        modifier = Modifier
                            .width(0.5.dp)
                            .fillMaxHeight()
                            .background(color = dividerColor)
                    )
                }
                if (rightText.isNotEmpty()) {
                    DialogButtonIcon(
                        Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        rightText,
                        rightEnable,
                        rightStyle,
                        onRightClick
                    )
                }
            }
        }
    }
}

/**
 * Preview entries for the IDE, each of which applies MainTheme around an empty body.
 */
@Composable
@Preview
fun PreviewAlertDialog1() = MainTheme {

}
@Preview
@Composable
fun PreviewAlertDialog2() = MainTheme {

}
