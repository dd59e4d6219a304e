/*
 * Provides Compose text inputs in three forms. The TextFieldValue version of BasicInputItem draws
 * a BasicTextField. It adds keyboard-action handling and a hint it draws itself, and it can join
 * the focus pools from LocalFocusRequestPools so that fields link to each other in focus order.
 * The String version keeps its own remembered TextFieldValue, passes it to that version, and
 * reports only plain text back. NativeEditText instead wraps a classic EditText inflated from a
 * layout, and it syncs text both ways through AndroidView.
 */
package com.telvevel.base.ui.widget.textfield

import android.annotation.SuppressLint
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.EditText
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.focusOrder
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalTextInputService
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.widget.doAfterTextChanged
import com.snowskunk.nas.server.R
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Takes a fully controlled TextFieldValue, so the caller owns selection and composition as well as
 * the text.
 */
@Composable
fun BasicInputItem(
    modifier: Modifier,
    inputText: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit = {},
    hint: String = "",
    singleLine: Boolean = true,
    readOnly: Boolean = false,
    visualTransformation: VisualTransformation? = null,
    contentPadding: PaddingValues = PaddingValues(horizontal = 15.dp, vertical = 0.dp),
    cursorBrush: SolidColor = SolidColor(MaterialTheme.colors.secondary),
    textStyle: TextStyle = TextStyle(
        color = Color.Black,
        fontSize = 14.sp,
        textAlign = TextAlign.Justify
    ),
    hintStyle: TextStyle = TextStyle(
        color = Color(0xFFC4C4C4),
        fontSize = 14.sp,
        textAlign = TextAlign.Justify
    ),
    imeAction: ImeAction,
    keyboardType: KeyboardType = KeyboardType.Text,
    contentAlignment: Alignment = Alignment.CenterStart,
    joinFocusRequestQueue: Boolean = true,
    autoRequestFocus: Boolean = false,
    onImeAction: (KeyboardActionScope.() -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit = {}
) {
    val focusManager = LocalFocusManager.current
    val textInputService = LocalTextInputService.current

    // The onAny handler covers whatever IME action fires. Done clears focus with force and hides
    // the soft keyboard, and Next moves focus forward. Any other action gets no built-in handling.
    // In every case onImeAction runs after the built-in step.
    val keyboardActions = KeyboardActions(
        onAny = {
            if (imeAction == ImeAction.Done) {
                focusManager.clearFocus(force = true)
                textInputService?.hideSoftwareKeyboard()
            } else if (imeAction == ImeAction.Next) {
                focusManager.moveFocus(FocusDirection.Next)
            }
            onImeAction?.invoke(this)
        }
    )

    // When joinFocusRequestQueue is false, the field gets a plain Modifier and stays outside the
    // shared pools entirely.
    val focusModifier = if (joinFocusRequestQueue) {
        val focusRequestPools = LocalFocusRequestPools.current
        // The holder is fetched from the shared pools on every composition. Its requester, fr, is
        // what other fields in the pools point at.
        val focusRequestHolder = focusRequestPools.getOrCreateNext()
        if (autoRequestFocus) {
            focusRequestPools.markAutoFocus(focusRequestHolder)
        }
        // A Done field calls end() on the pools. It then launches an effect that waits 200 ms and
        // calls autoFocus(). The effect is keyed on the holder, so a recomposition with the same
        // holder does not restart it.
        if(imeAction == ImeAction.Done){
            focusRequestPools.end()
            LaunchedEffect(key1 = focusRequestHolder){
                delay(200)
                focusRequestPools.autoFocus()
            }
        }
        // This maps next, up and left to the following holder, and previous, down and right to the
        // preceding one. A direction is left unset when getNextAfter or getPreBefore returns null.
        // Start and end always point at the pools' start and end holders.
        Modifier.focusOrder(focusRequester = focusRequestHolder.fr) {
            focusRequestPools.getNextAfter(focusRequestHolder)?.let {
                this.next = it.fr
                this.up = it.fr
                this.left=it.fr
            }
            focusRequestPools.getPreBefore(focusRequestHolder)?.let {
                this.previous = it.fr
                this.down = it.fr
                this.right = it.fr
            }
            this.start = focusRequestPools.start.fr
            this.end = focusRequestPools.end.fr
        }.onFocusChanged {
            // This runs on every focus change, including losing focus. It stores the new state on
            // the holder before calling setFocused, so the pools see the current state.
            focusRequestHolder.focusState = it
            focusRequestPools.setFocused(focusRequestHolder)
            Timber.tag("TEXT_FILED_TEST").d(
                "onFocusChanged hasFocus:${it.hasFocus}, isFocused:${it.isFocused}, isCaptured:${it.isCaptured}"
            )
        }
    } else {
        Modifier
    }

    // The caller's modifier comes first and the focus modifier is chained after it. A null
    // visualTransformation falls back to VisualTransformation.None.
    BasicTextField(
        modifier = modifier
            .then(focusModifier),
        value = inputText,
        onValueChange = onValueChange,
        readOnly = readOnly,
        textStyle = textStyle,
        keyboardOptions = KeyboardOptions(
            keyboardType = keyboardType,
            imeAction = imeAction
        ),
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        visualTransformation = visualTransformation
            ?: VisualTransformation.None,
        cursorBrush = cursorBrush,
        decorationBox = { innerTextField ->
            Box(
                modifier = Modifier
                    .padding(contentPadding)
                    .fillMaxSize(),
                contentAlignment = contentAlignment
            ) {
                //手动来绘制hint
                if (inputText.text.isEmpty()) {
                    // The hint appears only while the text is empty. It is composed before
                    // innerTextField, so the field sits above it in the Box.
                    Text(
                        text = hint,
                        style = hintStyle
                    )
                }
                innerTextField()
                // Content the caller supplies is composed last, so it draws over both the hint and
                // the text.
                content()
            }
        }
    )
}

@Composable
fun BasicInputItem(
    modifier: Modifier,
    inputText: String?,
    onValueChange: (String) -> Unit = {},
    hint: String = "",
    singleLine: Boolean = true,
    readOnly: Boolean = false,
    visualTransformation: VisualTransformation? = null,
    contentPadding: PaddingValues = PaddingValues(horizontal = 15.dp, vertical = 0.dp),
    cursorBrush: SolidColor = SolidColor(MaterialTheme.colors.secondary),
    textStyle: TextStyle = TextStyle(
        color = Color.Black,
        fontSize = 14.sp,
        textAlign = TextAlign.Justify
    ),
    hintStyle: TextStyle = TextStyle(
        color = Color(0xFFC4C4C4),
        fontSize = 14.sp,
        textAlign = TextAlign.Justify
    ),
    imeAction: ImeAction,
    keyboardType: KeyboardType = KeyboardType.Text,
    contentAlignment: Alignment = Alignment.CenterStart,
    joinFocusRequestQueue: Boolean = true,
    autoRequestFocus: Boolean = false,
    onImeAction: (KeyboardActionScope.() -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit = {}
) {
    // A null input is treated as empty text, which also makes the hint show.
    val inputValue = inputText ?: ""
    // The remembered TextFieldValue keeps the cursor and selection across recompositions. A bare
    // String could not hold them.
    val valueState = remember {
        mutableStateOf(TextFieldValue())
    }
    // The state is replaced only when the caller's text differs, and the cursor then goes to the
    // end. For example, if the caller passes "abc" while the state holds "ab", the state becomes
    // "abc" with selection 3..3. When the caller just echoes back typed text, the texts match and
    // the user's selection is kept.
    if (valueState.value.text != inputValue) {
        valueState.value = TextFieldValue(
            text = inputValue,
            selection = TextRange(inputValue.length)
        )
    }
    BasicInputItem(
        modifier = modifier,
        inputText = valueState.value,
        onValueChange = {
            valueState.value=it
            onValueChange(it.text)
        },
        hint = hint,
        singleLine = singleLine,
        readOnly = readOnly,
        visualTransformation = visualTransformation,
        contentPadding = contentPadding,
        cursorBrush = cursorBrush,
        textStyle = textStyle,
        hintStyle = hintStyle,
        imeAction = imeAction,
        keyboardType = keyboardType,
        contentAlignment = contentAlignment,
        joinFocusRequestQueue = joinFocusRequestQueue,
        autoRequestFocus = autoRequestFocus,
        onImeAction = onImeAction,
        content = content
    )
}

/**
 * The layout is inflated with no parent, which is why InflateParams is suppressed. AndroidView
 * attaches the view afterwards.
 */
@SuppressLint("InflateParams")
@Composable
fun NativeEditText(
    modifier: Modifier,
    hintColor: Color,
    textColor: Color,
    hint: String,
    fontSize: TextUnit,
    inputText: String,
    onValueChange: (String) -> Unit = {}
) {
    // The factory runs only once. Hint, colours, font size and the text listener are set only
    // here, so later changes to those parameters do not reach the view. Sp sizes use
    // COMPLEX_UNIT_SP, and any other unit passes its raw value as pixels. A null Editable is
    // reported as "".
    AndroidView(
        factory = { context ->
            val view =
                LayoutInflater.from(context).inflate(R.layout.common_edit_text, null) as EditText
            view.hint = hint
            view.setHintTextColor(hintColor.toArgb())
            view.setTextColor(textColor.toArgb())
            view.setTextSize(if (fontSize.isSp) TypedValue.COMPLEX_UNIT_SP else TypedValue.COMPLEX_UNIT_PX, fontSize.value)
            view.doAfterTextChanged { editable ->
                onValueChange(editable?.toString() ?: "")
            }
            view
        }, modifier = modifier, update = {
            if (inputText != it.text.toString()) {
                // setText fires doAfterTextChanged, which calls onValueChange again with the same
                // text. The inequality check keeps that echo from resetting the text and cursor on
                // every update.
                it.setText(inputText)
            }
        }
    )
}
