/*
 * Holds process-wide navigation state: a busy flag mirrored into Compose state, and a main-thread
 * coroutine scope used to clear it.
 */
package com.meltavex.app_ui_base.util

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

object AppPageController {

    var anim: Boolean = false
        set(value) {
            field = value
            // Each write to anim also updates animState, so composables reading it recompose.
            animState.value = value
        }

    val animState: MutableState<Boolean> = mutableStateOf(false)

    val mainScope: CoroutineScope = MainScope()

}
