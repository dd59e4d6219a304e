/*
 * Compose helpers that size UI to KeyboardHelper.kbHeight: one pads chosen sides with that value
 * as pixel insets, the other converts it to Dp.
 */
package com.telvevel.base.util

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.google.accompanist.insets.Insets.Companion.Insets
import com.google.accompanist.insets.rememberInsetsPaddingValues

// 根据键盘高度动态设置底部padding
@Composable
fun Modifier.paddingKeyBoard(applyBottom: Boolean = true, applyStart: Boolean = true, applyEnd: Boolean = true) =
    padding(
        rememberInsetsPaddingValues(
            insets = Insets(bottom = remember { KeyboardHelper.kbHeight }.value),
            applyStart = applyStart,
            applyEnd = applyEnd,
            applyBottom = applyBottom
        )
    )

//获取键盘高度
@Composable
fun rememberKbHeight(): Dp {
    val density = LocalDensity.current
    // remember keeps the same kbHeight holder across recompositions, while .value is read afresh
    // on each call and converted using the screen density.
    return with(density) { remember { KeyboardHelper.kbHeight }.value.toDp() }
}
