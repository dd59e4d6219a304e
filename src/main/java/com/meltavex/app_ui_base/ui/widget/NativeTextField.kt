/*
 * Builds a text input row in Compose around a native Android EditText, with a trailing icon that
 * either clears the text or toggles password visibility. CommonInputItem owns the visibility flag
 * and decides from inputType whether the field counts as a password; NativeEditText inflates the
 * EditText once and pushes settings into it on every update. Text leaves the view through a
 * TextWatcher into onValueChange and comes back only as inputText, so the caller must hold the
 * text and pass it back for edits and clears to stick.
 */
package com.meltavex.app_ui_base.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.widget.click
import com.telvevel.base.ui.widget.image.ResImage
import util.AppContextHolder
import util.SoftInputResultReceiver

@Composable
fun CommonInputItem(
    modifier: Modifier = Modifier,
    inputText: String?,
    onValueChange: (String) -> Unit = {},
    hint: String = "",
    imeAction: Int = EditorInfo.IME_ACTION_DONE,
    inputType: Int = InputType.TYPE_CLASS_TEXT,
    requestFocus: Boolean = false,
) {
    // Remembered across recompositions and starts false, so a password field first shows masked
    // text.
    val pwdVisible = remember {
        mutableStateOf(false)
    }
    // Only the bare password variations switch the trailing icon to the visibility toggle
    val isPwd = (inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD || inputType == InputType.TYPE_NUMBER_VARIATION_PASSWORD)
    Row(
        modifier = modifier
            .background(Color.White, RoundedCornerShape(3.dp)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // weight(1f) gives the edit field all width left beside the 30dp icon.
        NativeEditText(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
            inputText = inputText,
            onValueChange = onValueChange,
            hint = hint,
            imeAction = imeAction,
            inputType = inputType,
            isPwd = isPwd,
            hidePwd = !pwdVisible.value,
            requestFocus = requestFocus
        )
        // The icon appears only while there is text, so clearing the field also removes the clear
        // button; pwdVisible keeps its value while the icon is hidden.
        if (!inputText.isNullOrEmpty()) {
            ResImage(
                modifier = Modifier
                    .width(30.dp)
                    .click() {
                        if (isPwd) {
                            pwdVisible.value = !pwdVisible.value
                        } else {
                            // Clearing only reports "" to the caller; the view empties when the
                            // caller passes "" back as inputText.
                            onValueChange("")
                        }
                    }
                    .padding(10.dp),
                res = if (isPwd) {
                    if (pwdVisible.value)
                        R.drawable.ic_pwd_visible
                    else
                        R.drawable.ic_pwd_unvisible
                } else {
                    R.drawable.ic_delete_1
                },
                contentScale = ContentScale.FillWidth
            )
        }
    }

}

@SuppressLint("InflateParams")
@Composable
fun NativeEditText(
    modifier: Modifier,
    inputText: String?,
    onValueChange: (String) -> Unit = {},
    hint: String = "",
    imeAction: Int = EditorInfo.IME_ACTION_DONE,
    inputType: Int = InputType.TYPE_CLASS_TEXT,
    isPwd: Boolean = false,
    hidePwd: Boolean = false,
    requestFocus: Boolean = false
) {
    // factory runs once per view instance, so hint, the watcher and the focus request are fixed at
    // creation; the update block below reruns whenever the values it reads change.
    AndroidView(
        factory = {
            val editText = LayoutInflater.from(it).inflate(
                R.layout.common_edit_text,
                null,
            ) as EditText
            editText.hint = hint
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // This also fires for setText from the update block, so programmatic changes are
                // reported back through onValueChange too.
                override fun afterTextChanged(s: Editable?) {
                    onValueChange(s.toString())
                }
            }
            )
            if (requestFocus) {
                // Focus and keyboard are requested 500 ms after creation; turning requestFocus on
                // later has no effect because factory does not rerun.
                editText.postDelayed({
                    val imm =
                        AppContextHolder.getApp().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    imm?.run {
                        editText.isFocusable = true
                        editText.isFocusableInTouchMode = true
                        editText.requestFocus()
                        // showSoftInput asks for the keyboard, and toggleSoftInput below is a
                        // second request with forced show flags.
                        imm.showSoftInput(
                            editText,
                            0,
                            SoftInputResultReceiver(Handler())
                        )
                        imm.toggleSoftInput(
                            InputMethodManager.SHOW_FORCED,
                            InputMethodManager.HIDE_IMPLICIT_ONLY
                        )
                    }
                }, 500)
            }
            editText
        },
        modifier = modifier,
    ) {
        it.inputType = inputType
        it.imeOptions = imeAction
        // Skipping unchanged text keeps the cursor in place and stops an endless loop: typing "ab"
        // reports "ab", the caller passes "ab" back, and the strings match, so setText is not
        // called.
        if (inputText != it.text.toString()) {
            it.setText(inputText)
            if (!inputText.isNullOrEmpty()) {
                // Puts the cursor after the last character, e.g. position 3 for "abc".
                it.setSelection(inputText.length)
            }
        }
        // Non-password fields keep whatever transformation the layout or inputType gives them;
        // password fields switch between masking and plain display.
        if (isPwd) {
            it.transformationMethod = if (hidePwd) {
                PasswordTransformationMethod.getInstance()
            } else {
                HideReturnsTransformationMethod.getInstance()
            }
        }
    }
}
