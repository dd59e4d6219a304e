/*
 * Checks that KeyboardHelper, once initialised with the application, follows the keyboard height
 * from the IME insets dispatched to an activity's decor view. init is called before the activity
 * is built. The test then sends insets whose IME bottom is 630 and then 0, and expects kbHeight to
 * take each value.
 */
package com.telvevel.base.util

import androidx.activity.ComponentActivity
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class KeyboardHelperTest {

    @Test
    fun heightFollowsTheImeInsets() {
        KeyboardHelper.init(RuntimeEnvironment.getApplication())
        val decor = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().window.decorView
        // ime builds insets where only the bottom edge of the IME type is set, in pixels.
        fun ime(bottom: Int) = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, bottom)).build()
        ViewCompat.dispatchApplyWindowInsets(decor, ime(630))
        assertEquals(630, KeyboardHelper.kbHeight.value)
        ViewCompat.dispatchApplyWindowInsets(decor, ime(0))
        assertEquals(0, KeyboardHelper.kbHeight.value)
    }
}
