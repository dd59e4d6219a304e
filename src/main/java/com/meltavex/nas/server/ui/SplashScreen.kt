/*
 * Shows the server app's logo as a splash screen for about one second, then navigates with
 * dropBefore set to either the main screen or the space-initialisation screen. The choice depends
 * on the initFlag of a SplashViewModel, found through the shared BaseViewModel.record keyed by the
 * view model's class name. If no view model can be obtained, the flag counts as false.
 */
package com.meltavex.nas.server.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import com.meltavex.app_ui_base.ui.ApplicationScreen
import com.meltavex.app_ui_base.util.getNavController
import com.meltavex.app_ui_base.util.navigateTo
import com.meltavex.app_ui_base.viewmodel.BaseViewModel
import com.meltavex.nas.server.viewmodel.SplashViewModel
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.widget.image.ResImage
import kotlinx.coroutines.delay

@Composable
fun SplashScreen() {
    val navController = getNavController()
    // Reuse the view model recorded for the screen that first created it, or create and record a new one.
    val viewModel: SplashViewModel? = getNavController()?.let { controller: NavController ->
        val vmName = SplashViewModel::class.java.name
        val info = BaseViewModel.record[vmName]
        // The route is read with !!, so this throws if the controller has no current destination
        // or that destination has no route.
        val route = controller.currentBackStackEntry?.destination?.route!!
        if (info == null) {
            // runCatching turns a missing ViewModelStoreOwner or a Hilt failure into null, and
            // then no record entry is written.
            val model = runCatching {
                val owner = checkNotNull(LocalViewModelStoreOwner.current) {
                    "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
                }
                hiltViewModel<SplashViewModel>(owner)
            }.getOrNull()
            if (model != null) {
                // The record keeps the route and the model's hashCode; below, only the route
                // (info.screen) is read back.
                BaseViewModel.record[vmName] = BaseViewModel.Companion.RecordInfo(route, model.hashCode())
            }
            model
        } else {
            val entry: NavBackStackEntry? = try {
                controller.getBackStackEntry(info.screen)
            } catch (e: Exception) {
                null
            }
            // An absent or destroyed entry yields null instead of a fresh model, so the screen
            // falls back to the init-space route.
            if (entry != null && entry.maxLifecycle != Lifecycle.State.DESTROYED) {
                runCatching {
                    hiltViewModel<SplashViewModel>(entry)
                }.getOrNull()
            } else {
                null
            }
        }
    }
    LaunchedEffect(navController) {
        // The flag is read once, before the delay, so a change during that second is not seen.
        val initFlag = viewModel?.initFlag ?: false
        delay(1000) // Keep the splash screen visible for one second
        if (initFlag) {
            navigateTo(navController, ApplicationScreen.NAS_MAIN.info, dropBefore = true)
        } else {
            navigateTo(navController, ApplicationScreen.NAS_INIT_SPACE.info, dropBefore = true)
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Weights 1 and 2 split the free height, so the logo sits one third of the way down the
        // space around it.
        Spacer(modifier = Modifier.weight(1f))
        ResImage(
            modifier = Modifier
                .size(157.dp, 194.dp),
            res = R.drawable.ic_server_app_logo,
        )
        Spacer(modifier = Modifier.weight(2f))
    }
}
