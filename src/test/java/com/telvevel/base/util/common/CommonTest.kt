/*
 * Tests the activity helpers for back presses, starting activities with extras, and toasts. Each
 * test uses a ComponentActivity built when its test instance is created. Back callbacks are asked
 * from the highest priority down until one returns true; if none does, the press finishes the
 * activity.
 */
package com.telvevel.base.util.common

import android.app.Activity
import android.widget.Toast
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CommonTest {

    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    @Test
    fun backPressAsksCallbacksByOrderUntilOneTakesIt() {
        val asked = mutableListOf<Int>()
        // The first argument is a priority. Callback 5 is asked first and returns true, so 3 and 1
        // are never asked and the activity stays open.
        activity.addBackPressCallback(1) { asked += 1; false }
        activity.addBackPressCallback(5, "five") { asked += 5; true }
        activity.addBackPressCallback(3) { asked += 3; false }
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(listOf(5), asked)
        assertFalse(activity.isFinishing)
        // With five removed by its tag, 3 and then 1 are asked and both return false, so the press
        // falls through and finishes the activity.
        activity.removeBackPressCallback("five")
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(listOf(5, 3, 1), asked)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startActivityPutsTheExtras() {
        // Int, String, String array and null values each become extras, and null is still stored
        // under its key.
        activity.startActivity<Activity>("n" to 3, "s" to "nas", "a" to arrayOf("x"), "z" to null)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Activity::class.java.name, intent.component!!.className)
        assertEquals(3, intent.getIntExtra("n", 0))
        assertEquals("nas", intent.getStringExtra("s"))
        assertEquals("x", intent.getStringArrayExtra("a")!![0])
        assertTrue(intent.hasExtra("z"))
        // A value of a type with no extra form, here a plain Any, makes startActivity throw.
        assertThrows(Exception::class.java) { activity.startActivity<Activity>("bad" to Any()) }
    }

    @Test
    fun toastShowsAndKeepsTheLastWhenNotCancelling() {
        activity.toast("saved")
        assertEquals("saved", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
        // With cancelLast false, the shadow still reports saved as the latest toast text, so the
        // earlier toast is kept.
        activity.toast("again", cancelLast = false)
        assertEquals("saved", ShadowToast.getTextOfLatestToast())
    }
}
