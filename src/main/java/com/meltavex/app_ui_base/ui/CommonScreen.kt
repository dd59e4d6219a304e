/*
 * Hosts the app's screens in one animated navigation host and registers each ApplicationScreen
 * value as a destination with shared per-page behaviour. AppPage creates the nav controller and
 * exposes it through LocalNavigator. It hands the activity's back press to that controller and
 * picks transition animations by matching the route's path against ApplicationScreen values. The
 * caller's compose lambda runs once per ApplicationScreen value, and common is the builder it can
 * use per screen. common builds the route with query arguments, reports page start and end to
 * TCAgent, sets the system bar colours and, for screens with checkAgreement, acts on the personal
 * information guide dialog's result.
 */
package com.meltavex.app_ui_base.ui

import android.app.Activity
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import com.google.accompanist.navigation.animation.AnimatedNavHost
import com.google.accompanist.navigation.animation.composable
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import com.google.accompanist.systemuicontroller.BlackScrimmed
import com.meltavex.app_ui_base.app.BackPressOrder
import com.meltavex.app_ui_base.dialog.PersonalInformationGuideDialog
import com.meltavex.app_ui_base.theme.backgroundColor
import com.meltavex.app_ui_base.util.AppPageController
import com.meltavex.app_ui_base.util.getCurrentPage
import com.meltavex.app_ui_base.util.getNavController
import com.meltavex.app_ui_base.util.navigateToAgreement
import com.meltavex.app_ui_base.util.navigateToPrivacy
import com.meltavex.app_ui_base.util.page.PageAnim
import com.meltavex.app_ui_base.viewmodel.BaseViewModel
import com.meltavex.app_ui_base.viewmodel.GlobalViewModel
import com.tendcloud.tenddata.TCAgent
import com.telvevel.base.ui.dialog.getDialogs
import com.telvevel.base.ui.widget.LocalSystemBarController
import com.telvevel.base.ui.widget.click
import com.telvevel.base.ui.widget.navgator.LocalNavigator
import com.telvevel.base.ui.widget.setDarkIcon
import com.telvevel.base.util.common.addBackPressCallback
import timber.log.Timber
import java.util.LinkedList
import kotlin.system.exitProcess
import kotlinx.coroutines.delay
import utils.ActivityStack

/**
 * compose is invoked with every ApplicationScreen value, so a value whose route the lambda does
 * not register cannot be navigated to; the graph starts at initApplicationScreen's path.
 */
@Composable
fun AppPage(
    initApplicationScreen: ApplicationScreen,
    compose: NavGraphBuilder.(ApplicationScreen) -> Unit
) {
    // The same remembered controller is used by the back-press callback, the resume effect,
    // LocalNavigator and the host, so all of them act on one back stack.
    val controller = rememberAnimatedNavController()
    // A context that is not an Activity yields null, and then no back-press callback is installed
    // at all.
    val activity = LocalContext.current as? Activity
    // Keyed on the activity, so the callback is added once, not on every recomposition.
    if (null != activity) LaunchedEffect(activity) {
        activity.addBackPressCallback(BackPressOrder.BACK_ORDER) {
            // On the last page nothing is popped: an empty back stack would leave that page
            // composed with no current entry. Returning false lets the activity finish.
            controller.previousBackStackEntry != null && controller.popBackStack()
        }
    }
    val systemUiController = LocalSystemBarController.current
    // This sits outside any effect, so the transparent status bar is reapplied on every
    // recomposition of AppPage.
    systemUiController?.setStatusBarColor(Color.Transparent, true)
    val coroutineScope = LocalLifecycleOwner.current.lifecycleScope
    // Keyed on the lifecycle scope, so the block starts once per owner. launchWhenResumed waits
    // for RESUMED, then quits if there is no current page; otherwise it sets the status icons from
    // that page's darkIcons 500 ms later.
    LaunchedEffect(coroutineScope) {
        coroutineScope.launchWhenResumed {
            val page = getCurrentPage(controller) ?: return@launchWhenResumed
            delay(500L)
            systemUiController?.setDarkIcon(page.info.darkIcons)
        }
    }
    CompositionLocalProvider(LocalNavigator provides controller) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Enter and exit animations take the animType of targetState, the page being opened,
            // while both pop animations take it from initialState, the page being closed. The
            // route's query suffix is cut at "?", so "detail?id={id}" matches a screen whose path
            // is "detail". An unmatched or null route falls back to animType 0.
            AnimatedNavHost(
                navController = controller,
                startDestination = initApplicationScreen.info.path,
                modifier = Modifier
                    .fillMaxSize()
                    .background(backgroundColor),
                enterTransition = {
                    val screen = this.targetState.destination.route
                        ?.split("?")
                        ?.firstOrNull()
                        ?.let { path ->
                            ApplicationScreen.values()
                                .firstOrNull { it.info.path == path }
                        }
                    PageAnim.enterAnim(screen?.info?.animType ?: 0)
                },
                exitTransition = {
                    val screen = this.targetState.destination.route
                        ?.split("?")
                        ?.firstOrNull()
                        ?.let { path ->
                            ApplicationScreen.values()
                                .firstOrNull { it.info.path == path }
                        }
                    PageAnim.exitAnim(screen?.info?.animType ?: 0)
                },
                popEnterTransition = {
                    val screen = this.initialState.destination.route
                        ?.split("?")
                        ?.firstOrNull()
                        ?.let { path ->
                            ApplicationScreen.values()
                                .firstOrNull { it.info.path == path }
                        }
                    PageAnim.popEnterAnim(screen?.info?.animType ?: 0)
                },
                popExitTransition = {
                    val screen = this.initialState.destination.route
                        ?.split("?")
                        ?.firstOrNull()
                        ?.let { path ->
                            ApplicationScreen.values()
                                .firstOrNull { it.info.path == path }
                        }
                    PageAnim.popExitAnim(screen?.info?.animType ?: 0)
                }
            ) {
                // Destinations are added in the enum's declaration order; what each one shows is
                // left entirely to the lambda.
                ApplicationScreen.values().forEach {
                    this.compose(it)
                }
            }
            // This Box is composed after the NavHost, so when animState is true its full-size
            // child with the enabled click modifier is drawn over every page.
            Box(modifier = Modifier.fillMaxSize()) {
                if (AppPageController.animState.value) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .click(enable = true)
                    )
                }
            }

            LaunchedEffect(Unit) {
                // 延时 500 毫秒后关闭 NavController 的返回键处理
                delay(500L)
                // With the controller's own back handling turned off, popping on back press is
                // left to the activity callback registered above.
                controller.enableOnBackPressed(false)
            }
        }
    }

}

/**
 * Builds the destination's route from the screen path plus one query placeholder per argument,
 * e.g. path "detail" with arguments id and type gives "detail?id={id}&type={type}", while no
 * arguments give just "detail".
 */
fun NavGraphBuilder.common(
    screen: ApplicationScreen,
    arguments: List<NamedNavArgument> = emptyList(),
    commonHandler: (@Composable (ApplicationScreen) -> Unit)? = null,
    content: @Composable (NavBackStackEntry) -> Unit,
) {
    val routeNodes = arguments.map { "${it.name}={${it.name}}" }
    val suffix = routeNodes.run {
        joinToString("&").run {
            if (isNotEmpty())
                "?$this"
            else
                ""
        }
    }
    val fullRoute = screen.info.path + suffix
    // No transitions are passed here, so the host-level animations chosen in AppPage apply to this
    // destination.
    composable(fullRoute, arguments = arguments) { backStackEntry ->
        // 页面开统计
        val context = LocalContext.current
        val systemUiController = LocalSystemBarController.current

        // Keyed on screen, start is logged and reported when the entry enters composition and end
        // when it leaves; the context captured at start is reused for the end call.
        DisposableEffect(screen) {
            Timber.tag("APPLICATION_PAGE").d("page start(${screen.name}): $fullRoute")
            TCAgent.onPageStart(context, screen.name)
            onDispose {
                Timber.tag("APPLICATION_PAGE").d("page end(${screen.name}): $fullRoute")
                TCAgent.onPageEnd(context, screen.name)
            }
        }

        // Runs once per entry composition; AppPage's resume effect later sets the icons again from
        // the current page's own darkIcons.
        LaunchedEffect(Unit) {
            systemUiController?.setSystemBarsColor(
                Color.Transparent,
                screen.info.darkIcons,
                true,
                BlackScrimmed
            )
        }

        if (screen.info.checkAgreement) {
            // 隐私协议检查
            val navController = getNavController()
            // BaseViewModel.record maps the class name to the route where GlobalViewModel was
            // first created. On the first check it is created for the current entry and that route
            // is recorded. Later checks reuse the instance scoped to the recorded entry, but get
            // null if that entry is gone, since getBackStackEntry throws, or if it is DESTROYED.
            val viewModel = navController?.let { controller ->
                val className = GlobalViewModel::class.java.name
                val record = BaseViewModel.record[className]
                val route = controller.currentBackStackEntry?.destination?.route!!
                if (null == record) {
                    // A failed creation becomes null and leaves the record unset, so the next
                    // checked screen tries creation again.
                    kotlin.runCatching {
                        hiltViewModel<GlobalViewModel>()
                    }.getOrNull()?.also {
                        BaseViewModel.record[className] =
                            BaseViewModel.Companion.RecordInfo(route, it.hashCode())
                    }
                } else {
                    try {
                        controller.getBackStackEntry(record.screen)
                    } catch (e: Exception) {
                        null
                    }
                        ?.takeIf { it.maxLifecycle != Lifecycle.State.DESTROYED }
                        ?.let {
                            kotlin.runCatching {
                                hiltViewModel<GlobalViewModel>(it)
                            }.getOrNull()
                        }
                }
            }

            val activity = LocalContext.current as? Activity
            // Takes the first PersonalInformationGuideDialog among the activity's dialogs, or null
            // when none exists or there is no activity.
            val dialog = if (null != activity) {
                activity.getDialogs()
                    .allDialogs
                    ?.firstOrNull { it is PersonalInformationGuideDialog } as? PersonalInformationGuideDialog
            } else {
                null
            }

            LaunchedEffect(Unit) {
                // Only an agreement value of exactly false goes on; a null view model or null
                // value counts as already handled. A null dialog makes the when match no branch,
                // so nothing happens.
                if (viewModel?.agreement?.value != false) {
                    return@LaunchedEffect
                }
                when (dialog?.showWarning()) {
                    0 -> {
                        navigateToAgreement(navController)
                    }

                    1 -> {
                        navigateToPrivacy(navController)
                    }

                    2 -> {
                        // 关闭所有 Activity 并退出进程
                        val activityStack = ActivityStack.instance
                        // The finish loop iterates over a LinkedList copy rather than
                        // activityStack.activities itself.
                        val actList = if (activityStack.activities.isNotEmpty()) {
                            LinkedList(activityStack.activities)
                        } else {
                            // 列表为空时通过反射从 ActivityThread 读取
                            val reflectedList = LinkedList<Activity>()
                            var topActivity: Activity? = null
                            try {
                                val activityThread = activityStack.getActivityThread()
                                val activitiesField = activityThread.javaClass.getDeclaredField("mActivities")
                                activitiesField.isAccessible = true
                                val activityRecords = activitiesField.get(activityThread)
                                if (activityRecords is Map<*, *>) {
                                    for (activityRecord in activityRecords.values) {
                                        val recordClass = activityRecord!!.javaClass
                                        val activityField = recordClass.getDeclaredField("activity")
                                        activityField.isAccessible = true
                                        val recordActivity = activityField.get(activityRecord) as Activity
                                        if (topActivity == null) {
                                            val pausedField = recordClass.getDeclaredField("paused")
                                            pausedField.isAccessible = true
                                            if (!pausedField.getBoolean(activityRecord)) {
                                                topActivity = recordActivity
                                                continue
                                            }
                                        }
                                        reflectedList.add(recordActivity)
                                    }
                                }
                            } catch (e: Exception) {
                                Log.e("UtilsActivityLifecycle", "getActivitiesByReflect: " + e.message)
                            }
                            topActivity?.let { reflectedList.addFirst(it) }
                            activityStack.activities.addAll(reflectedList)
                            LinkedList(activityStack.activities)
                        }
                        // Each activity is finished with its transition animation suppressed, then
                        // the process ends with status 0.
                        actList.forEach {
                            it.finish()
                            it.overridePendingTransition(0, 0)
                        }
                        exitProcess(0)
                    }

                    3 -> {
                        // Accepts the agreement only when a GlobalViewModel was found; otherwise
                        // this result has no effect.
                        viewModel?.agree()
                    }
                }
            }
        }


        // 使用通用处理逻辑
        commonHandler?.invoke(screen)
        // The page content is wrapped in a full-size Box painted with the same backgroundColor as
        // the host.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor)
        ) {
            content(backStackEntry)
        }
    }

}
