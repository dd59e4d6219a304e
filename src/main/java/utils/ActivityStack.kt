/*
 * Tracks live activities as a lifecycle callback: each create adds the activity at the end and
 * each destroy removes it, so the list runs oldest to newest. The other callbacks do nothing. One
 * shared instance is held in the companion.
 */
package utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.LinkedList

/** The live activities, oldest first, kept by the lifecycle callbacks that ActivityManager registers. */
class ActivityStack private constructor() : Application.ActivityLifecycleCallbacks {

    /**
     * Changed only by these callbacks, which Android runs on the main thread.
     */
    val activities: MutableList<Activity> = LinkedList()

    /** The process's android.app.ActivityThread. */
    fun getActivityThread(): Any =
        Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null)!!

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        /**
         * The private constructor makes this the only instance.
         */
        val instance = ActivityStack()
    }
}
