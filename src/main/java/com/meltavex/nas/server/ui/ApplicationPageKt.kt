@file:JvmName("ApplicationPageKt")

package com.meltavex.nas.server.ui

import androidx.navigation.NavGraphBuilder
import androidx.navigation.navArgument

import com.meltavex.app_ui_base.ui.ApplicationScreen
import com.meltavex.app_ui_base.ui.common

/**
 * Registers one navigation destination for the given screen; the host calls this once per
 * ApplicationScreen value.
 */
fun compose(navBuilder: NavGraphBuilder, screen: ApplicationScreen) {
    when (screen) {
        ApplicationScreen.PAGE_SPLASH -> navBuilder.common(screen) { SplashScreen() }
        ApplicationScreen.NAS_INIT_SPACE -> navBuilder.common(screen) { InitSpaceScreen() }
        ApplicationScreen.NAS_MAIN -> navBuilder.common(screen) { MainScreen() }
        ApplicationScreen.PAGE_FEED_BACK -> navBuilder.common(screen) { FeedBackScreen() }
        ApplicationScreen.PAGE_OFFICIAL_GROUP -> navBuilder.common(screen) { OfficialGroupScreen() }
        ApplicationScreen.PAGE_ABOUT -> navBuilder.common(screen) { AboutScreen() }
        ApplicationScreen.NAS_PAGE_WELCOME -> navBuilder.common(screen) { WelcomeScreen() }
        // The web page takes "title" and "web_url" arguments that default to empty strings. The
        // extra fallback covers a back stack entry with no arguments bundle at all.
        ApplicationScreen.COMMON_PAGE_WEB -> navBuilder.common(
            screen,
            listOf(
                navArgument("title") { defaultValue = "" },
                navArgument("web_url") { defaultValue = "" }
            )
        ) { backStackEntry ->
            CommonWebScreen(
                backStackEntry.arguments?.getString("title") ?: "",
                backStackEntry.arguments?.getString("web_url") ?: ""
            )
        }
        ApplicationScreen.EXTRA_SETTING -> navBuilder.common(screen) { ExtraSettingScreen() }
        ApplicationScreen.SYSTEM_PERMISSION_SETTING -> navBuilder.common(screen) { SystemPermissionSettingScreen() }
        else -> navBuilder.common(screen) { }
    }
}
