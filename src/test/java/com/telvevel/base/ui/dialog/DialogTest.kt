/*
 * Checks the Compose dialog system through ComposeHost. A registered AnswerDialog is shown with
 * showForResult, answers 7 from its button, then is shown again and answers null on back press
 * without finishing the activity. A LoadingDialog stays shown while a request runs and hides once
 * the request returns its result.
 */
package com.telvevel.base.ui.dialog

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.Colors
import androidx.compose.material.Shapes
import androidx.compose.material.Text
import androidx.compose.material.Typography
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.telvevel.base.ComposeHost
import com.telvevel.base.ui.theme.CommonContent
import com.telvevel.base.ui.theme.Theme
import com.telvevel.base.ui.widget.click
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A registered dialog: its OK button answers 7; back press dismisses it. */
class AnswerDialog : BaseDialog<Int>(dismissOnBackPress = true) {
    @Composable
    override fun BoxScope.DialogContent() {
        // A click dismisses the dialog with 7 as its result.
        Text("OK", Modifier.click { dismissByResult(7) })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DialogTest {

    @get:Rule
    val compose = ComposeHost()

    private val theme = Theme(colors = lightColors(), typography = Typography(), shapes = Shapes())

    @Test
    fun registeredDialogShowsAnswersAndDismisses() {
        // Registration comes before show(), so the activity's dialogs include AnswerDialog.
        ComposeDialogs.registerDialog(AnswerDialog::class.java)
        val host = compose.show { CommonContent(theme) {} }
        val dialog = host.activity.getDialogs().getDialog<AnswerDialog>()!!
        val results = mutableListOf<Int?>()
        // showForResult suspends until the dialog is dismissed, so its result is appended only
        // afterwards.
        host.activity.lifecycleScope.launch { results += dialog.showForResult() }
        host.idle()
        assertNotNull(host.nodeOrNull("OK"))
        host.click("OK")
        host.idle(500)
        assertEquals(listOf<Int?>(7), results)
        assertFalse(dialog.isShow)
        // Once dismissed, the dialog's content leaves the tree.
        assertNull(host.nodeOrNull("OK"))

        host.activity.lifecycleScope.launch { results += dialog.showForResult() }
        host.idle()
        // Back dismisses the dialog with a null result, and the dialog takes the press, so the
        // activity keeps running.
        host.activity.onBackPressedDispatcher.onBackPressed()
        host.idle()
        assertEquals(listOf(7, null), results)
        assertFalse(host.activity.isFinishing)
    }

    @Test
    fun loadingDialogShowsWhileTheRequestRuns() {
        val host = compose.show { CommonContent(theme) {} }
        val loading = host.activity.getDialogs().getDialog<LoadingDialog>()!!
        var shown = false
        var answer = 0
        host.activity.lifecycleScope.launch {
            // shown records isShow from inside the request, while it runs; the request then waits
            // 100 ms and returns 5.
            answer = loading.startRequest { shown = loading.isShow; delay(100); 5 }
        }
        // 200 ms is 13 frames of 16 ms, which is 208 ms of looper time and covers the 100 ms
        // delay.
        host.idle(200)
        assertTrue(shown)
        assertEquals(5, answer)
        assertFalse(loading.isShow)
    }
}
