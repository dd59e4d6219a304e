/*
 * Adds a clickable modifier that runs a suspending handler in the current lifecycle owner's
 * coroutine scope, with optional ripple and throttling. A remembered in-progress flag is set
 * before launch and cleared in finally, so while throttling is on, taps during a run are dropped.
 * Each run is stretched to at least 500 ms, which sets how soon the next tap can register.
 */
package com.telvevel.base.ui.widget

import android.os.SystemClock
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.ripple as rememberRipple
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 点击事件 ,防抖
 * @param enable Boolean
 * @param throttle Boolean
 * @param ripple Boolean 是水波纹效果
 * @param onClick suspend CoroutineScope.() -> Unit
 * @return Modifier
 */
fun Modifier.click(
    enable: Boolean = true,
    ripple: Boolean = true,
    throttle: Boolean = true,
    onClick: suspend CoroutineScope.() -> Unit = {},
): Modifier = this.composed {
    val owner = LocalLifecycleOwner.current
    var isProgress by remember {
        mutableStateOf(false)
    }
    val indication = remember { MutableInteractionSource() }
    clickable(
        interactionSource = indication,
        indication = if (ripple) rememberRipple() else null,
        enabled = enable
    ) {
        // With throttle off the flag is ignored, so every tap launches its own coroutine and
        // handlers may overlap.
        if (isProgress && throttle) return@clickable

        isProgress = true
        owner.lifecycleScope.launch {
            // Exceptions from onClick are swallowed; the click is unlocked afterwards either way
            try {
                val startTime = SystemClock.uptimeMillis()
                onClick.invoke(this@launch)
                val time = SystemClock.uptimeMillis() - startTime
                // The remaining wait pads the run to 500 ms: a handler taking 120 ms waits 380 ms
                // more, while one taking 700 ms waits 0.
                val t = if (time < 500 && throttle) 500 - time else 0
                if (t > 0) {
                    delay(t)
                }
            } catch (_: Exception) {
            } finally {
                // Runs in finally, so the flag also clears if the coroutine is cancelled
                // mid-delay, e.g. when the lifecycle scope ends.
                isProgress = false
            }
        }
    }
}
