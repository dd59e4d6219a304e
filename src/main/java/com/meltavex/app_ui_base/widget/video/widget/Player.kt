/*
 * Draws a play button and a buffering spinner over the player taken from LocalPlayerPools by key,
 * asking for creation if missing. The controller's isPlaying and playbackState are collected as
 * Compose state, so the overlay recomposes when either changes. Without a pool or holder, a
 * full-size Spacer stands in.
 */
package com.meltavex.app_ui_base.widget.video.widget

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.google.android.exoplayer2.Player
import com.meltavex.app_ui_base.R
import com.meltavex.app_ui_base.widget.video.LocalPlayerPools

/**
 * 簡易按鈕組件，綁定 [controller]。
 */
@Composable
fun PlayPauseButton(
    modifier: Modifier = Modifier,
    key: Any = Unit,
    enabled: Boolean = true
) {
    val pools = LocalPlayerPools.current
    val holder = pools?.getHolder(key, create = true)
    if (holder == null) {
        // No active player: render nothing.
        Spacer(modifier = Modifier.fillMaxSize())
        return
    }
    val controller = holder.controller
    val isPlaying = controller.isPlaying.collectAsState()
    // Only STATE_BUFFERING counts; idle, ready and ended states all leave this false.
    val isBuffering = controller.playbackState.collectAsState().value == Player.STATE_BUFFERING

    Box(modifier, contentAlignment = Alignment.Center) {
        // The play icon targets visible only when not playing and not buffering, e.g. STATE_READY
        // with isPlaying false; its condition and the spinner's never hold at once.
        androidx.compose.animation.AnimatedVisibility(
            visible = !isPlaying.value && !isBuffering,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The caller's modifier is applied to the Box and again to this button.
            IconButton(
                onClick = { controller.playPause() }, modifier = Modifier.then(modifier), enabled = enabled
            ) {
                Icon(painterResource(R.drawable.ic_play), contentDescription = "play")
            }
        }

        AnimatedVisibility(visible = isBuffering, enter = fadeIn(), exit = fadeOut()) {
            CircularProgressIndicator(color = Color.White)
        }
    }
}
