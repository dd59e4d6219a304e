/*
 * Builds the navigation destinations by mapping each ApplicationScreen to its page content through
 * the shared common() builder. The generated JVM class keeps the fixed name ApplicationPageKt.
 * Only the web page declares route arguments.
 */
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
    // Listed screens pass only their content lambda and keep common()'s other defaults. A screen
    // with no branch here falls to else and shows the not-found page instead of its own content.
    when (screen) {
        // Each lambda is read from ApplicationPageLambdas when the graph is built, so the
        // destination keeps the instance it received then.
        ApplicationScreen.PAGE_SPLASH -> navBuilder.common(screen, content = ApplicationPageLambdas.splashScreen)
        ApplicationScreen.NAS_INIT_SPACE -> navBuilder.common(screen, content = ApplicationPageLambdas.initSpaceScreen)
        ApplicationScreen.NAS_MAIN -> navBuilder.common(screen, content = ApplicationPageLambdas.mainScreen)
        ApplicationScreen.PAGE_FEED_BACK -> navBuilder.common(screen, content = ApplicationPageLambdas.feedBackScreen)
        ApplicationScreen.PAGE_OFFICIAL_GROUP -> navBuilder.common(screen, content = ApplicationPageLambdas.officialGroupScreen)
        ApplicationScreen.PAGE_ABOUT -> navBuilder.common(screen, content = ApplicationPageLambdas.aboutScreen)
        ApplicationScreen.NAS_PAGE_WELCOME -> navBuilder.common(screen, content = ApplicationPageLambdas.welcomeScreen)
        // The web page takes "title" and "web_url" arguments that default to empty strings.
        ApplicationScreen.COMMON_PAGE_WEB -> navBuilder.common(
            screen,
            listOf(
                navArgument("title") { defaultValue = "" },
                navArgument("web_url") { defaultValue = "" }
            ),
            content = ApplicationPageLambdas.webScreen
        )
        ApplicationScreen.EXTRA_SETTING -> navBuilder.common(screen, content = ApplicationPageLambdas.settingScreen)
        // This is the last screen with its own content; every value after it uses the shared
        // not-found page.
        ApplicationScreen.SYSTEM_PERMISSION_SETTING -> navBuilder.common(screen, content = ApplicationPageLambdas.systemPermissionScreen)
        else -> navBuilder.common(screen, content = ApplicationPageLambdas.pageNotFound)
    }
}
