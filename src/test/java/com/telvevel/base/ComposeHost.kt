package com.telvevel.base

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.allViews
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * Test rule: a Robolectric ComponentActivity showing some content, acted on through its semantics.
 * Frames come every 16 ms of the looper clock, so endless animations let the looper go idle; the
 * activity is destroyed and the looper drained after each test, so Compose's main dispatcher is
 * left with nothing pending for the next one.
 */
class ComposeHost : ExternalResource() {
    private var controller: ActivityController<ComponentActivity>? = null
    val activity: ComponentActivity get() = controller!!.get()

    fun show(content: @Composable () -> Unit): ComposeHost {
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        activity.setContent(content = content)
        controller!!.start().resume().visible()
        idle()
        return this
    }

    override fun after() {
        controller?.pause()?.stop()?.destroy()
        idle(1000)
    }

    /** Runs the main looper frame by frame, advancing the clock by [ms]. */
    fun idle(ms: Long = 50) {
        repeat((ms / 16 + 1).toInt()) {
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
    }

    fun nodes(): List<SemanticsNode> =
        activity.window.decorView.allViews.filterIsInstance<RootForTest>().first().semanticsOwner.getAllSemanticsNodes(true)

    fun nodeOrNull(text: String): SemanticsNode? =
        nodes().firstOrNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }

    fun node(text: String): SemanticsNode = nodeOrNull(text) ?: error("no node with text $text")

    fun click(text: String) {
        node(text).config[SemanticsActions.OnClick].action!!()
        idle()
    }

    fun bitmap(): Bitmap {
        val view = activity.window.decorView
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }
}
