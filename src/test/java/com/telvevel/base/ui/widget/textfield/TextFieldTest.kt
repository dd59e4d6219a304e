/*
 * Robolectric tests for the text input composables: BasicInputItem with a shared
 * FocusRequestPools, and NativeEditText, which hosts an Android EditText. The focus test provides
 * one pool through LocalFocusRequestPools so that both items register in it. It types through the
 * SetText semantics action and then fires the IME action to move focus. The native test edits the
 * view directly, then changes the Compose state, so that text is checked in both directions.
 */
package com.telvevel.base.ui.widget.textfield

import android.widget.EditText
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.allViews
import com.telvevel.base.ComposeHost
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TextFieldTest {

    @get:Rule
    val compose = ComposeHost()

    @Test
    fun inputItemsTakeAutoFocusThenMoveOnImeNext() {
        // The pool's focusIndex tells which item holds focus; the checks expect 0 for the first
        // item and 1 for the second, in composition order.
        val pools = FocusRequestPools()
        // first is state, so each SetText recomposes the first item with the new value.
        var first by mutableStateOf("")
        val host = compose.show {
            CompositionLocalProvider(LocalFocusRequestPools provides pools) {
                Column {
                    BasicInputItem(Modifier.size(200.dp, 40.dp), first, { first = it }, hint = "name", imeAction = ImeAction.Next, autoRequestFocus = true)
                    BasicInputItem(Modifier.size(200.dp, 40.dp), "", hint = "password", imeAction = ImeAction.Done)
                }
            }
        }
        // autoRequestFocus should put focus on the first item once the UI settles, so the index
        // reads 0.
        host.idle(500)
        assertEquals(0, pools.focusIndex.value)
        host.nodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(androidx.compose.ui.text.AnnotatedString("nas"))
        host.idle()
        assertEquals("nas", first)
        // The first node with an IME action is the name field, and ImeAction.Next on it should
        // move focus to index 1.
        host.nodes().first { SemanticsActions.OnImeAction in it.config }.config[SemanticsActions.OnImeAction].action!!()
        host.idle()
        assertEquals(1, pools.focusIndex.value)
    }

    @Test
    fun nativeEditTextReportsEditsAndTakesNewText() {
        var typed = ""
        var text by mutableStateOf("")
        val host = compose.show { NativeEditText(Modifier.size(200.dp, 40.dp), Color.Gray, Color.Black, "hint", 14.sp, text) { typed = it } }
        // The EditText is found among the decor view's views; single() fails if the composable
        // created none or more than one.
        val edit = host.activity.window.decorView.allViews.filterIsInstance<EditText>().single()
        // setText is expected to reach the callback at once, with no idle in between.
        edit.setText("abc")
        assertEquals("abc", typed)
        // Changing the state recomposes NativeEditText, which must write the new text into the
        // view by the time idle returns.
        text = "from state"
        host.idle()
        assertEquals("from state", edit.text.toString())
    }
}
