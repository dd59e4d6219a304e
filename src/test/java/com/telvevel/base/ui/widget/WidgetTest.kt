/*
 * Robolectric tests that render the base widgets through the ComposeHost rule, drive them with
 * clicks and semantics actions, and then check counters, callbacks and the pixels of the rendered
 * bitmap. Each test builds its UI with compose.show, which returns a host; the host's click, idle,
 * nodes and bitmap calls all follow show. Each test calls idle before any check that depends on
 * time, animation or scrolling. Native graphics mode gives the bitmap real pixels to compare.
 */
package com.telvevel.base.ui.widget

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.telvevel.base.ComposeHost
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own ComposeHost and
     * composition.
     */
    @get:Rule
    val compose = ComposeHost()

    @Test
    fun clickIsThrottledForHalfASecond() {
        var count = 0
        // Two clicks with no clock advance between them should count once, so click is expected to
        // drop repeats inside its throttle window.
        val host = compose.show { Text("tap", Modifier.click { count++ }) }
        host.click("tap")
        host.click("tap")
        assertEquals(1, count)
        // Advancing 500 ms ends the window, so the third click counts and the total becomes 2.
        host.idle(500)
        host.click("tap")
        assertEquals(2, count)
    }

    @Test
    fun widgetsRenderAndAnswer() {
        var pressed = 0
        var switched: Boolean? = null
        var boxSize = Size.Zero
        // The list state is hoisted so the vScrollbar modifier and VerticalScrollBar read the same
        // position, and so the test can scroll it later.
        val list = LazyListState()
        val host = compose.show {
            Column {
                // This button and the TextButton below each add one to pressed when clicked by
                // label, which gives 2; the second CommonButton takes slot content instead of a
                // text label.
                CommonButton(Modifier.size(80.dp, 30.dp), bgColor = Color.Blue, content = "确定") { pressed++ }
                CommonButton(Modifier.size(80.dp, 30.dp)) { Text("框") }
                TextButton(Modifier, onClick = { pressed++ }, content = "文字")
                Loading(Modifier.size(60.dp))
                Loading(Modifier.size(120.dp, 60.dp), bgColor = Color.Cyan, color = Color.Yellow)
                SwitchButton(50.dp, 27.dp, onValueChange = { switched = it })
                Arrow(Modifier, DpSize(20.dp, 20.dp), Color.Red, direction = ArrowDirection.RIGHT)
                Row(Modifier.height(100.dp)) {
                    LazyColumn(Modifier.weight(1f).vScrollbar(list, color = Color.Magenta), list) { items(50) { Text("$it", Modifier.height(30.dp)) } }
                    VerticalScrollBar(Modifier.width(4.dp).fillMaxHeight(), list, innerColor = Color.Green)
                }
                BoxWithSize(Modifier.size(40.dp, 20.dp)) { boxSize = it }
            }
        }
        host.click("确定")
        host.click("文字")
        assertEquals(2, pressed)
        // The switch is the only node with a click action and no text, so single() finds it;
        // calling its action directly needs no label to click.
        host.nodes().single { SemanticsActions.OnClick in it.config && SemanticsProperties.Text !in it.config }
            .config[SemanticsActions.OnClick].action!!()
        // The switch is expected to report true through onValueChange once its change has settled.
        host.idle(500)
        assertEquals(true, switched)
        val density = host.activity.resources.displayMetrics.density
        // BoxWithSize reports pixels, so 40 by 20 dp becomes 40 and 20 times the density; at
        // density 2 that would be Size(80, 40).
        assertEquals(Size(40 * density, 20 * density), boxSize)
        val width = host.bitmap().width
        // pixels copies the whole screenshot into a row-major ARGB array, so index i lies in
        // column i % width; for example, with width 400, index 805 is column 5. columnsOf uses
        // this to turn the matches of one exact color into column numbers.
        fun pixels() = host.bitmap().let { b -> IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) } }
        fun IntArray.columnsOf(color: Color) = indices.filter { this[it] == color.toArgb() }.map { it % width }
        val top = pixels()
        // both scroll bars show at the top of the list
        assertTrue(Color.Green.toArgb() in top && Color.Magenta.toArgb() in top)
        // the spinner's bars stay on its square background in wider bounds
        val background = top.columnsOf(Color.Cyan)
        // Only columns are compared: every yellow column must lie between the leftmost and
        // rightmost cyan column. The bounds are 120 by 60 dp, so a bar spread across the full
        // width would fall outside.
        assertTrue(top.columnsOf(Color.Yellow).all { it in background.min()..background.max() })
        // scrollToItem suspends, so it runs in the activity's scope; the idle after it lets the
        // scroll and recomposition finish before the next capture.
        host.activity.lifecycleScope.launch { list.scrollToItem(10) }
        host.idle(100)
        val scrolled = pixels()
        // After ten items have scrolled away, the red arrow and both scrollbar colors must still
        // be on screen.
        assertTrue(Color.Red.toArgb() in scrolled)
        assertTrue(Color.Green.toArgb() in scrolled && Color.Magenta.toArgb() in scrolled)
    }

    @Test
    fun datePickerGivesTheChosenDate() {
        var chosen = 0L
        // Calendar.getInstance keeps the current time of day, so only the year, month and day are
        // fixed here.
        val start = Calendar.getInstance().apply { set(2024, Calendar.JANUARY, 15) }.timeInMillis
        val host = compose.show { DatePickerWidget(Modifier.size(300.dp), initialTime = start, onConfirmClick = { chosen = it }) }
        // The wait lets the picker's wheels settle on the initial date before one of them is
        // scrolled.
        host.idle(1000)
        // The second node with ScrollToIndex is treated as the month wheel; index 5 is June when
        // January is index 0, which the Calendar.JUNE check relies on.
        val month = host.nodes().filter { SemanticsActions.ScrollToIndex in it.config }[1]
        month.config[SemanticsActions.ScrollToIndex].action!!(5)
        host.idle(1000)
        // Clicking the confirm label hands the selected time to onConfirmClick.
        host.click("完成")
        val date = Calendar.getInstance().apply { timeInMillis = chosen }
        // The hour must be 0 even though start kept the current hour, so the confirmed value is
        // expected to be the chosen date at midnight.
        assertEquals(listOf(2024, Calendar.JUNE, 15, 0), listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY).map(date::get))
    }
}
