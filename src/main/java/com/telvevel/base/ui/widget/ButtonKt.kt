/*
 * Composable buttons that share one click model: the caller's suspend onClick runs in a coroutine
 * launched from a scope remembered by the composable, so each tap starts a new coroutine and taps
 * do not wait for one another. The two CommonButton overloads wrap a Material Button with no
 * elevation, zero content padding, an optional border and separate disabled colors. One shows a
 * text label after an optional icon, the other places arbitrary content in a Box that fills the
 * button. TextButton skips Material Button and makes a plain Box clickable without a ripple.
 */
package com.telvevel.base.ui.widget

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Text-label variant. The default disabled colors are made by drawing the enabled color at 30%
 * alpha over bgColor. A border is drawn only when borderColor is not Transparent, so changing
 * borderSize alone shows nothing.
 */
@Composable
fun CommonButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    bgColor: Color = Color.Transparent,
    disableBgColor: Color = bgColor.copy(alpha = 0.3f).compositeOver(bgColor),
    borderSize: Dp = 1.dp,
    borderColor: Color = Color.Transparent,
    disableBorderColor: Color = borderColor.copy(alpha = 0.3f).compositeOver(bgColor),
    shape: Shape = RoundedCornerShape(100),
    content: String,
    textModifier: Modifier = Modifier,
    textColor: Color = Color.White,
    fontSize: TextUnit = 13.sp,
    fontWeight: FontWeight? = FontWeight.Normal,
    textDecoration: TextDecoration? = null,
    icon: (@Composable RowScope.() -> Unit)? = null,
    onClick: suspend CoroutineScope.() -> Unit = {},
) {
    // The scope is tied to this composable's place in the composition, so a running onClick
    // coroutine is cancelled when the button leaves the composition.
    val coroutine = rememberCoroutineScope()
    val backgroundColor = ButtonDefaults.buttonColors(
        backgroundColor = bgColor,
        disabledBackgroundColor = disableBgColor
    )
    // With elevation zero in every state and padding zero, the button adds no shadow or inset of
    // its own, so its look comes only from the colors, border, shape and modifier.
    Button(
        onClick = {
            coroutine.launch {
                onClick.invoke(this)
            }
        },
        elevation = ButtonDefaults.elevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            disabledElevation = 0.dp
        ),
        enabled = enabled,
        border = if (borderColor != Color.Transparent) BorderStroke(
            borderSize,
            if (enabled) borderColor else disableBorderColor
        ) else null,
        modifier = modifier,
        shape = shape,
        colors = backgroundColor,
        contentPadding = PaddingValues(0.dp),
    ) {
        // The icon is composed in the button's row before the label, so it sits at the start side
        // of the text.
        icon?.invoke(this)
        Text(
            text = content,
            fontSize = fontSize,
            fontWeight = fontWeight,
            color = textColor,
            textDecoration = textDecoration,
            modifier = textModifier
        )
    }
}

/**
 * Slot variant. Here modifier has no default, unlike the text overload, and content goes into a
 * Box with fillMaxSize, so contentAlignment positions it across the whole button area.
 */
@Composable
fun CommonButton(
    modifier: Modifier,
    enabled: Boolean = true,
    bgColor: Color = Color.Transparent,
    disableBgColor: Color = bgColor.copy(alpha = 0.3f).compositeOver(bgColor),
    borderSize: Dp = 1.dp,
    borderColor: Color = Color.Transparent,
    disableBorderColor: Color = borderColor.copy(alpha = 0.3f).compositeOver(bgColor),
    shape: Shape = RoundedCornerShape(100),
    contentAlignment: Alignment = Alignment.Center,
    onClick: suspend CoroutineScope.() -> Unit = {},
    content: @Composable BoxScope.() -> Unit = {
    }
) {
    val coroutine = rememberCoroutineScope()
    val backgroundColor = ButtonDefaults.buttonColors(
        backgroundColor = bgColor,
        disabledBackgroundColor = disableBgColor
    )
    // This is the same Button setup as in the text overload, so any change to elevation, border,
    // colors or padding has to be made in both.
    Button(
        onClick = {
            coroutine.launch {
                onClick.invoke(this)
            }
        },
        elevation = ButtonDefaults.elevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            disabledElevation = 0.dp
        ),
        enabled = enabled,
        border = if (borderColor != Color.Transparent) BorderStroke(
            borderSize,
            if (enabled) borderColor else disableBorderColor
        ) else null,
        modifier = modifier,
        shape = shape,
        colors = backgroundColor,
        contentPadding = PaddingValues(0.dp),
        content = {
            Box(
                Modifier.fillMaxSize(),
                contentAlignment = contentAlignment,
                content = content
            )
        })
}

/**
 * A text-only tap target without Material Button styling: no background, border or ripple. The
 * text is centered in a box sized by the caller's modifier or by the text itself.
 */
@Composable
fun TextButton(
    modifier: Modifier,
    onClick: suspend CoroutineScope.() -> Unit = {},
    content: String,
    textColor: Color = Color.Black,
    fontSize: TextUnit = 13.sp,
    fontWeight: FontWeight? = FontWeight.Bold
) {
    val coroutine = rememberCoroutineScope()
    Box(
            // the click handler comes first, the caller's modifier is chained after it
            modifier = Modifier.click(ripple = false) {
                // This uses the same launch pattern as CommonButton, so the coroutine is cancelled
                // if TextButton leaves the composition.
                coroutine.launch {
                    onClick.invoke(this)
                }
            }.then(modifier),
            contentAlignment = Alignment.Center
    ) {
        Text(text = content, color = textColor, fontSize = fontSize, fontWeight = fontWeight)
    }
}
