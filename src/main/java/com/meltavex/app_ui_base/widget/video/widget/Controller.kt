/*
 * Draws a video player's bottom control strip with a play/pause toggle, the elapsed time, a seek
 * bar and the total duration, all driven by the PlayerController of the holder that the
 * LocalPlayerPools pool returns for the given key. Position, duration and playing state are
 * collected from the controller as Compose state, so the row recomposes as playback advances.
 * While the seek bar is dragged, the elapsed-time label follows the drag instead of the player.
 */
package com.meltavex.app_ui_base.widget.video.widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.meltavex.app_ui_base.widget.SeekBar
import com.meltavex.app_ui_base.widget.video.LocalPlayerPools
import com.meltavex.app_ui_base.widget.video.PlayerController
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.widget.click
import com.telvevel.base.ui.widget.image.ResImage
import java.text.DecimalFormat

@Composable
fun BottomBar(
    modifier: Modifier = Modifier,
    key: Any? = Unit
) {
    val pool = LocalPlayerPools.current
    // When no pool is provided or it returns no holder, an empty Spacer still takes up the
    // modifier's space and nothing else is composed.
    val holder = pool?.getHolder(key, create = true) ?: run {
        Spacer(modifier = modifier)
        return
    }
    val controller: PlayerController = holder.controller
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        val position by controller.currentPosition.collectAsState()
        val duration by controller.mediaDuration.collectAsState()
        var isSeekBarDragging by remember { mutableStateOf(false) }
        var seekBarPercent by remember { mutableStateOf(0f) }
        // During a drag the label shows the duration scaled by the drag fraction, so 200000 ms at
        // 0.25 gives 50000 ms, shown as 0:50.
        val actualPosition = if (isSeekBarDragging) (duration * seekBarPercent).toLong() else position
        val isPlaying by controller.isPlaying.collectAsState()

        val playImage = if (isPlaying) {
            R.drawable.ic_pause
        } else {
            R.drawable.ic_play
        }
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .click {
                    controller.playPause()
                }
                .padding(horizontal = 5.dp)
        ) {
            ResImage(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(19.dp, 24.dp),
                res = playImage,

            )
        }
        // Remembered so one formatter is reused across recompositions instead of being built on
        // every frame.
        val df = remember { DecimalFormat("00") }
        // Milliseconds are split into whole minutes and zero-padded seconds, so 125000 ms becomes
        // 2:05. Minutes are never padded.
        Text(
            text = "${actualPosition / 1000 / 60}:${df.format(actualPosition / 1000 % 60)}"
        )
        SeekBar(
            modifier = Modifier.weight(1f),
            progress = position,
            total = duration,
            onSeekChange = { isSeeking, seekTo ->
                isSeekBarDragging = isSeeking
                seekBarPercent = seekTo
                // while playing, only seek once the drag has ended
                if (isPlaying && isSeeking) {
                    // The drag state above is already stored, so the label keeps following the
                    // finger even though no seek is sent yet.
                    return@SeekBar
                }
                if (seekTo < 0) return@SeekBar
                controller.seekTo(seekTo)
            }
        )
        Text(
            text = "${duration / 1000 / 60}:${df.format(duration / 1000 % 60)}"
        )

    }
}
