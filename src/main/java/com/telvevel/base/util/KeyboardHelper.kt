/*
 * Tracks the soft keyboard across the app through one insets listener per created activity and a
 * reference to the most recently resumed activity. init must run first; until then kbHeight stays
 * 0 and show and hide do nothing.
 */
package com.telvevel.base.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import java.lang.ref.WeakReference

/**
 * The soft keyboard of the resumed activity: [kbHeight] follows the IME insets of each window (px),
 * and [show]/[hide] ask the window's insets controller for it.
 */
object KeyboardHelper {

    /**
     * Bottom IME inset in pixels; it is 0 while the keyboard is hidden.
     */
    private val height = mutableIntStateOf(0)

    val kbHeight: State<Int> = height

    /**
     * Weak, so holding the last resumed activity does not keep it alive after it finishes.
     */
    private var resumed: WeakReference<Activity>? = null

    fun init(app: Application) {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Every activity's listener writes the same height, so the value comes from
                // whichever window received insets last.
                ViewCompat.setOnApplyWindowInsetsListener(activity.window.decorView) { view, insets ->
                    height.intValue = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                    // Passes the insets on to the view's default handling, which the listener
                    // would otherwise replace.
                    ViewCompat.onApplyWindowInsets(view, insets)
                }
            }

            override fun onActivityResumed(activity: Activity) {
                resumed = WeakReference(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun show() {
        resumed?.get()?.window?.let {
            WindowCompat.getInsetsController(it, it.decorView).show(WindowInsetsCompat.Type.ime())
        }
    }

    fun hide() {
        resumed?.get()?.window?.let {
            WindowCompat.getInsetsController(it, it.decorView).hide(WindowInsetsCompat.Type.ime())
        }
    }
}
