/*
 * Defines reusable composable slots for the player: a 64dp centre play image from app resources
 * and a plain progress spinner.
 */
package com.meltavex.app_ui_base.widget.video.widget

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.widget.image.ResImage

internal val centerPlayIcon: @Composable () -> Unit = {
    ResImage(Modifier.size(64.dp), R.drawable.ic_center_play)
}

/**
 * The AnimatedVisibilityScope receiver lets callers pass it directly as AnimatedVisibility
 * content.
 */
internal val loadingIndicator: @Composable AnimatedVisibilityScope.() -> Unit = {
    CircularProgressIndicator()
}
