/*
 * Checks BaseLauncher as a content provider: each instance calls init once, when the provider is
 * created. A second onCreate on the same instance adds no call, and two launchers in one process
 * leave a single Timber DebugTree.
 */
package com.telvevel.base.app

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import timber.log.Timber

/** A launcher that counts its init calls, standing for AppDelegate until the DI graph exists. */
class CountingLauncher : BaseLauncher() {
    /**
     * init records every application it receives, so the list's size is the number of init calls.
     */
    val apps = mutableListOf<Application>()
    override fun init(app: Application) {
        apps += app
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BaseLauncherTest {

    @Test
    fun launcherInitsOnceAndPlantsOneTreePerProcess() {
        val first = Robolectric.buildContentProvider(CountingLauncher::class.java).create().get()
        // This explicit second onCreate must not call init again, since the list stays at 1.
        first.onCreate()
        val second = Robolectric.buildContentProvider(CountingLauncher::class.java).create().get()
        assertEquals(1, first.apps.size)
        assertEquals(1, second.apps.size)
        // Two launchers leave exactly one tree, so planting happens once per process.
        assertEquals(1, Timber.treeCount())
        assertTrue(Timber.forest().single() is Timber.DebugTree)
    }
}
