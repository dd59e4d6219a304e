/*
 * Checks that GlobalViewModel's agreement flag lives in the "app" shared preferences. A new view
 * model starts unagreed, and agree() sets the flag at once. A second view model over the same
 * preferences reads it back, while a different value stored under the agreement key turns it off
 * again.
 */
package com.meltavex.app_ui_base.viewmodel

import android.app.Application
import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GlobalViewModelTest {
    @Test
    fun agreementIsStoredForThisVersionOnly() {
        val sp = RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE)
        val first = GlobalViewModel(sp)
        assertFalse(first.agreement.value)
        first.agree()
        assertTrue(first.agreement.value)
        // A fresh instance sees the agreement only through what the first one wrote to sp.
        assertTrue(GlobalViewModel(sp).agreement.value)
        // Agreement given for another version code asks again.
        sp.edit().putString(GlobalViewModel.SP_KEY_AGREEMENT, "-2").commit()
        assertFalse(GlobalViewModel(sp).agreement.value)
    }
}
