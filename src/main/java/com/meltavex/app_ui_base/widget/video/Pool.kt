/*
 * Provides a composition local holding an optional VideoPool, null unless provided.
 */
package com.meltavex.app_ui_base.widget.video

import androidx.compose.runtime.compositionLocalOf

val LocalPlayerPools = compositionLocalOf<VideoPool?> { null }
