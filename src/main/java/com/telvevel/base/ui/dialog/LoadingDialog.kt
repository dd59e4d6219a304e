/*
 * Shows a full-screen loading overlay while a suspend block runs. startRequest sets the visibility
 * flag on the main dispatcher, runs the block in the given context, and clears the flag in
 * finally, so the overlay also closes on an exception or cancellation. The flag is written
 * directly, so neither onDismiss nor the result mechanism of the base class is used.
 * DialogInCompose draws nothing while hidden; when it is shown, it clears focus and fills the
 * screen.
 */
package com.telvevel.base.ui.dialog

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telvevel.base.ui.widget.Loading
import com.telvevel.base.ui.widget.click
import com.telvevel.base.ui.widget.textfield.FocusRequestPools
import com.telvevel.base.ui.widget.textfield.LocalFocusRequestPools
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 加载中弹窗。
 * 推荐使用 `[startRequest]` 包裹任务，任务结束后弹窗自动关闭。
 */
class LoadingDialog : CoreDialog<Any>() {

    /**
     * Set from the composition local on each composition while the overlay is shown.
     */
    private var focusRequestPools: FocusRequestPools? = null

    @Composable
    override fun DialogInCompose() {

        val isShow by _dialogFlag.collectAsState()

        if (!isShow) return

        focusRequestPools = LocalFocusRequestPools.current
        // Keyed on isShow, and composed only while shown, so this runs once each time the overlay
        // appears.
        LaunchedEffect(isShow) {
            focusRequestPools?.clearAllFocus()
        }
        // Fills the whole screen so that, together with the highest order, it sits over other
        // content while loading.
        Box(modifier = Modifier
            .fillMaxSize()
            .click(ripple = false)
        ) {
            Loading(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(110.dp)
            )
        }
    }

    /**
     * 重写排序使 LoadingDialog 始终处于最高层级，这样所有界面都会被`遮罩`阻挡操作
     */
    override val order: Int
        get() = Int.MAX_VALUE

    /**
     * 在 [context] 中执行 [block]，执行期间显示弹窗，结束后关闭
     */
    suspend fun <T> startRequest(
        context: CoroutineContext = Dispatchers.Main,
        block: suspend () -> T
    ) =
        withContext(Dispatchers.Main) {
            try {
                _dialogFlag.value = true
                // The block's value becomes the return value of startRequest.
                withContext(context) { block() }
            } finally {
                _dialogFlag.value = false
            }
        }
}
