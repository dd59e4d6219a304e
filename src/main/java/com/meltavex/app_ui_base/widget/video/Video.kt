/*
 * Gives nested content one VideoPool per context through LocalPlayerPools and destroys that pool
 * when the effect leaves composition.
 */
package com.meltavex.app_ui_base.widget.video

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
fun VideoProvider(
    content: @Composable () -> Unit
) {
    val localContext = LocalContext.current
    val videoPool = remember(localContext) { VideoPool(localContext) }
    // Keyed on the same context as remember, so a pool replaced by a context change is destroyed
    // too.
    DisposableEffect(localContext) {
        onDispose { videoPool.destroy() }
    }
    CompositionLocalProvider(LocalPlayerPools provides videoPool, content = content)
}
