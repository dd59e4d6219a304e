/*
 * Places the pooled player's view for key into Compose, after setting it to fit its aspect ratio,
 * hiding its built-in controls and attaching it to the controller.
 */
package com.meltavex.app_ui_base.widget.video.widget

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.meltavex.app_ui_base.widget.video.LocalPlayerPools

/**
 * 綁定渲染
 */
@Composable
fun PlayerSurface(
    key: Any = Unit
) {
    val pools = LocalPlayerPools.current
    val holder = pools?.getHolder(key, create = true)
    if (holder == null) {
        // No active player: render nothing.
        Spacer(modifier = Modifier.fillMaxSize())
        return
    }
    val controller = holder.controller
    val playerView = holder.view
    // These setters and setPlayerView run on every recomposition, not once.
    playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    playerView.useController = false
    controller.setPlayerView(playerView)

    // The factory returns the holder's existing view instead of building one.
    AndroidView(factory = { holder.view }, modifier = Modifier.fillMaxSize())
}
