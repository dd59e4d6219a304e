package com.telvevel.base.app

import android.app.Application
import utils.ActivityStack

/** Keeps ActivityStack's list of live activities for the app. */
object ActivityManager {
    fun init(app: Application) {
        app.registerActivityLifecycleCallbacks(ActivityStack.instance)
    }
}
