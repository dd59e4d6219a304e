/*
 * Exposes a FocusRequestPools through composition and binds it: each call rewinds the pool, and
 * disposal clears it.
 */
package com.telvevel.base.ui.widget.textfield

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.compositionLocalOf

/**
 * Reading this where no pool was provided throws.
 */
val LocalFocusRequestPools = compositionLocalOf<FocusRequestPools> {
    throw IllegalStateException("CompositionLocal FocusRequestPools not present".toString())
}

@Composable
fun bindInputPool(): FocusRequestPools {
    val pools = LocalFocusRequestPools.current
    pools.start()
    DisposableEffect(pools) {
        onDispose {
            pools.clear()
        }
    }
    return pools
}
