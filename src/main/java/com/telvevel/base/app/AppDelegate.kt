/*
 * Runs app-wide startup from the launcher provider. It sets up the keyboard helper, then the image
 * loader with a token interceptor taken from the Hilt singleton graph. It then sets up the
 * activity manager and registers the activity-result lifecycle callbacks on the application.
 */
package com.telvevel.base.app

import android.app.Application

import com.telvevel.base.ui.widget.image.initImageLoader
import com.telvevel.base.util.KeyboardHelper
import com.telvevel.base.util.result.ActivityResultContractHelper

import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import okhttp3.Interceptor
import okhttp3.OkHttpClient

class AppDelegate : BaseLauncher() {

    /**
     * Hilt entry point that lets this provider, which is not built by injection, pull bindings
     * from the singleton component.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface AppModuleEntryPoint {
        fun okHttpClient(): OkHttpClient

        fun tokenInterceptor(): Interceptor
    }

    override fun init(app: Application) {
        KeyboardHelper.init(app)

        // Image loader
        val appModuleEntryPoint = EntryPoints.get(
            app.applicationContext,
            AppModuleEntryPoint::class.java
        )
        initImageLoader(app, appModuleEntryPoint.tokenInterceptor())

        ActivityManager.init(app)

        app.registerActivityLifecycleCallbacks(ActivityResultContractHelper.callback)
    }

}
