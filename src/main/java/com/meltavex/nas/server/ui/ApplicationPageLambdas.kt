/*
 * Supplies the composable content for each navigation destination as lambdas taking the
 * NavBackStackEntry, most of which just call a screen composable. Screens that need a view model
 * go through getViewModel, which uses the shared BaseViewModel.record map so that a view model
 * type first created under one route is later fetched from that route's back stack entry, letting
 * other screens reach the same instance. When no view model can be resolved, the screens still
 * render and get null or empty values instead.
 */
package com.meltavex.nas.server.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.navigation.NavBackStackEntry
import com.meltavex.app_ui_base.theme.secondTextColor
import com.meltavex.app_ui_base.ui.about.AboutScreen
import com.meltavex.app_ui_base.ui.feedback.FeedBackScreen
import com.meltavex.app_ui_base.ui.setting.SystemPermissionSettingScreen
import com.meltavex.app_ui_base.ui.web.WebScreen
import com.meltavex.app_ui_base.ui.welcome.WelcomeScreen
import com.meltavex.app_ui_base.ui.wechat.OfficialGroupScreen
import com.meltavex.app_ui_base.util.getNavController
import com.meltavex.app_ui_base.viewmodel.BaseViewModel
import com.meltavex.nas.server.ui.main.MainScreen
import com.snowskunk.nas.server.R
import com.meltavex.nas.server.viewmodel.MainViewModel
import com.meltavex.nas.server.viewmodel.OfficialGroupViewModel

internal object ApplicationPageLambdas {

    /**
     * Resolves a Hilt view model: the first request is created in the current store owner and
     * remembered with its route; later requests reuse the back stack entry of that route while
     * it is not destroyed.
     */
    @Composable
    private inline fun <reified VM : ViewModel> getViewModel(): VM? {
        val navController = getNavController() ?: return null
        val vmName = VM::class.java.name
        val recordInfo = BaseViewModel.record[vmName]
        // Needs a current entry with a route, since the non-null assertion throws otherwise; the
        // route is stored only on the first request.
        val route = navController.currentBackStackEntry?.destination?.route!!
        if (recordInfo == null) {
            // A failed creation yields null and writes no record, so the next call tries again as
            // a first request.
            val viewModel = runCatching { hiltViewModel<VM>() }.getOrNull()
            if (viewModel != null) {
                BaseViewModel.record[vmName] = BaseViewModel.Companion.RecordInfo(route, viewModel.hashCode())
            }
            return viewModel
        }
        val backStackEntry = try {
            // getBackStackEntry throws when that route is no longer on the back stack, which turns
            // into a null result.
            navController.getBackStackEntry(recordInfo.screen)
        } catch (e: Exception) {
            return null
        }
        if (backStackEntry.maxLifecycle != Lifecycle.State.DESTROYED) {
            // Scoping to the recorded entry returns that route's instance rather than one owned by
            // the calling screen.
            return runCatching { hiltViewModel<VM>(backStackEntry) }.getOrNull()
        }
        return null
    }

    internal val splashScreen: @Composable (NavBackStackEntry) -> Unit = {
        SplashScreen()
    }

    internal val systemPermissionScreen: @Composable (NavBackStackEntry) -> Unit = {
        SystemPermissionSettingScreen()
    }

    internal val pageNotFound: @Composable (NavBackStackEntry) -> Unit = {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                text = "页面不存在",
                color = secondTextColor,
                fontSize = 16.sp
            )
        }
    }

    internal val initSpaceScreen: @Composable (NavBackStackEntry) -> Unit = {
        InitSpaceScreen()
    }

    internal val mainScreen: @Composable (NavBackStackEntry) -> Unit = {
        MainScreen()
    }

    /**
     * The id gets the nas_ prefix, so id 42 becomes nas_42; a missing view model or id gives an
     * empty string.
     */
    internal val feedBackScreen: @Composable (NavBackStackEntry) -> Unit = {
        val viewModel: MainViewModel? = getViewModel()
        val deviceInfo = viewModel?.deviceInfo?.collectAsState()?.value
        FeedBackScreen(
            deviceInfo?.name,
            deviceInfo?.id?.let {
                "nas_$it"
            } ?: ""
        )
    }

    internal val officialGroupScreen: @Composable (NavBackStackEntry) -> Unit = {
        val viewModel: OfficialGroupViewModel? = getViewModel()
        OfficialGroupScreen(
            (System.getProperty("nas.cloud.url") ?: "http://mapi.nas-vendor.example") + "/web_api/weixinImage",
            { bitmap -> viewModel?.saveImageToLocalUseCase?.invoke(bitmap, "nas_official_wechat.jpg") }
        )
    }

    internal val aboutScreen: @Composable (NavBackStackEntry) -> Unit = {
        val context = LocalContext.current
        val viewModel: MainViewModel? = getViewModel()
        AboutScreen(
            "V1.0.3",
            context.getString(R.string.app_name),
            R.drawable.ic_server_app_logo_1,
            viewModel?.checkUpGradeUseCase
        )
    }

    internal val welcomeScreen: @Composable (NavBackStackEntry) -> Unit = {
        WelcomeScreen(
            launcherIcon = R.mipmap.ic_launcher,
            endText = "关闭"
        )
    }

    internal val webScreen: @Composable (NavBackStackEntry) -> Unit = {
        WebScreen(it.arguments?.getString("title"), it.arguments?.getString("web_url"))
    }

    internal val settingScreen: @Composable (NavBackStackEntry) -> Unit = {
        SettingScreen()
    }
}
