/*
 * Drives player widgets under Robolectric through ComposeHost. One test drags a SeekBar with raw
 * touch events from near its start to its middle and records every (seeking, fraction) callback.
 * The other composes a PlayerSurface, a PlayPauseButton and a BottomBar under one key inside a
 * VideoProvider, then captures the pool from the composition local. It loads a file that is not
 * media, taps through the widgets and reads the holder controller's state flows to see what the
 * taps did.
 */
package com.meltavex.app_ui_base.widget

import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.dp
import com.google.android.exoplayer2.Player
import com.meltavex.app_ui_base.icons
import com.meltavex.app_ui_base.tap
import com.meltavex.app_ui_base.theme.MainTheme
import com.meltavex.app_ui_base.waitFor
import com.meltavex.app_ui_base.widget.video.LocalPlayerPools
import com.meltavex.app_ui_base.widget.video.VideoPool
import com.meltavex.app_ui_base.widget.video.VideoProvider
import com.meltavex.app_ui_base.widget.video.widget.BottomBar
import com.meltavex.app_ui_base.widget.video.widget.PlayPauseButton
import com.meltavex.app_ui_base.widget.video.widget.PlayerSurface
import com.telvevel.base.ComposeHost
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerWidgetsTest {

    @get:Rule
    val compose = ComposeHost()

    @Test
    fun seekBarReportsTheDraggedFraction() {
        // The first element is the seeking flag and the second is the fraction, so the test can
        // tell reports made mid-drag from the report on release.
        val seeks = mutableListOf<Pair<Boolean, Float>>()
        val host = compose.show {
            MainTheme(false) {
                SeekBar(Modifier.testTag("seek").width(220.dp).height(40.dp), progress = 0, total = 100) { seeking, p -> seeks += seeking to p }
            }
        }
        // idle(100) runs 100 / 16 + 1 = 7 frames of 16 ms, so the bar is laid out before its
        // bounds are read.
        host.idle(100)
        // The bounds are window pixels, which is why density turns the 10 dp track ends into
        // pixels below.
        val bar = host.nodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == "seek" }.boundsInWindow
        val density = host.activity.resources.displayMetrics.density
        // The drag fraction is the finger's x over the track (the bar less 10dp at each end).
        val half = bar.left + (bar.width - 20 * density) / 2
        val y = bar.center.y
        // Every event shares this down time, and each event time is down plus t, so the moves read
        // as one gesture 16 ms apart.
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, t: Long) {
            // Dispatching to the decor view sends the event down the normal touch path to the
            // Compose root, and idle() lets Compose handle it before the next event.
            host.activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, down + t, action, x, y, 0))
            host.idle()
        }
        send(MotionEvent.ACTION_DOWN, bar.left + 5, 0)
        // Move i lands at left + 5 + (half - left - 5) * i / 10, so the tenth move reaches half
        // exactly and the release adds no jump.
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, bar.left + 5 + (half - bar.left - 5) * i / 10, i * 16L)
        send(MotionEvent.ACTION_UP, half, 200)
        host.idle()
        // The first recorded report has seeking set, so the bar reports while the finger is down
        // and not only on release.
        assertTrue(seeks.first().first)
        val (seeking, fraction) = seeks.last()
        assertFalse(seeking)
        // The 0.02 tolerance absorbs rounding of the pixel bounds and the density.
        assertEquals(0.5f, fraction, 0.02f)
    }

    @Test
    fun playerControlsDriveThePlayerController() {
        // The pool is read from the composition local during composition, so it is set only after
        // show() has composed the content.
        var pool: VideoPool? = null
        val host = compose.show {
            MainTheme(false) {
                VideoProvider {
                    pool = LocalPlayerPools.current
                    Column {
                        PlayerSurface(key = "v")
                        PlayPauseButton(Modifier.size(60.dp), key = "v")
                        BottomBar(Modifier.fillMaxWidth().height(40.dp), key = "v")
                    }
                }
            }
        }
        // The holder is looked up under "v", the key all three widgets were given; both !! assume
        // composition has already created it.
        val controller = pool!!.getHolder("v")!!.controller
        // A source that is no media leaves the player idle, so the play button shows.
        val notMedia = File.createTempFile("clip", ".mp4").apply { writeText("no media"); deleteOnExit() }
        pool!!.loadNext(mapOf("v" to notMedia.toURI().toString()))
        host.waitFor { controller.playbackState.value == Player.STATE_IDLE }
        // 500 ms is about 32 frames, enough for the button to appear after the state change.
        host.idle(500)
        val play = host.nodes().first { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("play") }
        host.tap(play)
        // No idle runs between the tap and this check, so the tap has to set isPlaying at once.
        assertTrue(controller.isPlaying.value)
        host.idle(500)
        // Playing hides the play button; the bottom bar's button pauses.
        host.tap(host.icons().single())
        assertFalse(controller.isPlaying.value)
        // The "0:00" text must still be present after the pause.
        assertNotNull(host.nodeOrNull("0:00"))
    }
}
