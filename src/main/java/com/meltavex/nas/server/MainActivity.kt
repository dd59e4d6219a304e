/*
 * Hosts the app's Compose pages and holds a binding to ServerService while the activity lives. In
 * onCreate, injection runs first, then the service is bound, and then the page content is set. The
 * binder arrives later through the connection callback and is cleared on disconnect. onDestroy
 * releases the binding made in onCreate.
 */
package com.meltavex.nas.server

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import com.meltavex.app_ui_base.domain.use_case.CheckUpGradeUseCase
import com.meltavex.app_ui_base.theme.MainTheme
import com.meltavex.app_ui_base.ui.AppPage
import com.meltavex.app_ui_base.ui.ApplicationScreen
import com.meltavex.nas.server.ui.compose
import com.telvevel.server_base.ServerService
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import javax.inject.Inject

/**
 * The app's one activity: a Hilt host written out like BaseApplication. It binds ServerService and
 * keeps its binder for MainViewModel, and shows the app's pages from the splash on.
 */
class MainActivity : ComponentActivity(), GeneratedComponentManagerHolder {

    /**
     * Created on first use, which is the generatedComponent() call at the start of onCreate, so
     * there is one manager per activity instance.
     */
    private val componentManager by lazy { ActivityComponentManager(this) }

    /**
     * Set by injectMainActivity in onCreate, and because it is lateinit, reading it earlier
     * throws.
     */
    @Inject
    lateinit var upgradeUseCase: CheckUpGradeUseCase

    /**
     * Still null after onCreate returns, because bindService reports the connection later through
     * the callback; it is null again after a disconnect, so every reader must handle null.
     */
    var binder: ServerService.ServerBinder? = null
        private set

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A binder of any other type yields null instead of a cast failure.
            binder = service as? ServerService.ServerBinder
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            binder = null
        }
    }

    override fun componentManager(): ActivityComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Wraps the default factory so that view models requested from this activity are built with
     * Hilt's bindings.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        (generatedComponent() as MainActivityEntryPoint).injectMainActivity(this)
        // Injection runs before super.onCreate, so upgradeUseCase is already set for everything
        // that follows.
        super.onCreate(savedInstanceState)
        // BIND_AUTO_CREATE creates the service if it is not already running, and the binding lasts
        // until onDestroy unbinds it.
        bindService(Intent(this, ServerService::class.java), connection, Context.BIND_AUTO_CREATE)
        setContent {
            MainTheme {
                // The splash page is the start destination, and compose is called to register each
                // screen's destination.
                AppPage(ApplicationScreen.PAGE_SPLASH, ::compose)
            }
        }
    }

    override fun onDestroy() {
        // Releases the binding with the same connection object that bindService used in onCreate.
        unbindService(connection)
        super.onDestroy()
    }
}
