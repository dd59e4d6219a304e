/*
 * Pairs a source and key with a lazily created PlayerController and PlayerView, plus loaded and
 * nextToLoad flags settable only within the module.
 */
package com.meltavex.app_ui_base.widget.video

import android.content.Context
import com.google.android.exoplayer2.ui.PlayerView

class VideoHolder(
    private val context: Context,
) {
    var source: Any? = null

    var key: Any? = null

    var loaded = false
        internal set

    var nextToLoad = false
        internal set

    val controller: PlayerController by lazy {
        PlayerController(context)
    }

    val view: PlayerView by lazy {
        PlayerView(context)
    }
}
