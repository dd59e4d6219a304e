package com.telvevel.base.ui.widget.textfield

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState

/** One field's place in a [FocusRequestPools]: its position, requester and last focus state. */
class FocusRequestHolder(val index: Int) {
    val fr = FocusRequester()
    var focusState: FocusState? = null
    val isFocused: Boolean
        get() = focusState?.isFocused == true
}
