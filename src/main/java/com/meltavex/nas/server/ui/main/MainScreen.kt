/*
 * Builds the server's main screen in Compose: a top bar with a title and a help menu button, a
 * scrolling column with the NAS ID, device info and online users, a feedback layer, and the help
 * pop-up. View models come from getScreenViewModel, which ties each view model type to the route
 * where it was first created so that later screens reuse that same instance. The main view model's
 * startService runs again on every resume.
 */
package com.meltavex.nas.server.ui.main

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import com.meltavex.app_ui_base.theme.mainTextColor
import com.meltavex.app_ui_base.ui.widget.HelpPopInServer
import com.meltavex.app_ui_base.ui.widget.MenuButton
import com.meltavex.app_ui_base.ui.widget.TOP_BAR_HEIGHT
import com.meltavex.app_ui_base.util.getNavController
import com.meltavex.app_ui_base.viewmodel.BaseViewModel
import com.meltavex.nas.server.viewmodel.MainViewModel
import com.telvevel.base.util.lifecycle.onEachEvent

/**
 * Returns the Hilt view model of type [VM]. The first lookup records the current route; later lookups
 * scope the view model to that recorded back stack entry. Returns null when it can't be obtained.
 */
@Composable
private inline fun <reified VM : ViewModel> getScreenViewModel(): VM? {
    val navController = getNavController() ?: return null
    val vmName = VM::class.java.name
    val info = BaseViewModel.record[vmName]
    val route = navController.currentBackStackEntry?.destination?.route!!
    return if (info == null) {
        // runCatching turns any failure from hiltViewModel into null, and nothing is recorded
        // then, so the next call tries a fresh lookup.
        val vm = runCatching { hiltViewModel<VM>() }.getOrNull()
        if (vm != null) {
            // The key is the class name, so each view model type has one entry: the route it was
            // first created on, plus its hash code, which nothing in this function reads.
            BaseViewModel.record[vmName] = BaseViewModel.Companion.RecordInfo(route, vm.hashCode())
        }
        vm
    } else {
        // getBackStackEntry throws when the recorded route is no longer on the back stack, and
        // that case returns null.
        val backStackEntry = try {
            navController.getBackStackEntry(info.screen)
        } catch (e: Exception) {
            return null
        }
        // An entry whose max lifecycle is DESTROYED yields null instead of a view model scoped to
        // a finished entry.
        if (backStackEntry.maxLifecycle != Lifecycle.State.DESTROYED) {
            runCatching { hiltViewModel<VM>(backStackEntry) }.getOrNull()
        } else {
            null
        }
    }
}

/**
 * Shows the server address built from the local IP and the port stored under "http_port". Both are
 * collected as state, so the text recomposes whenever either flow emits.
 */
@Composable
private fun IPInfo(modifier: Modifier) {
    val viewModel = getScreenViewModel<MainViewModel>()
    val ip = viewModel?.portDispatcher?.localIp?.collectAsState()?.value
    val port = viewModel?.portDispatcher?.getUsedPortState("http_port")
        ?.collectAsState()?.value
    Text(
        text = "http://$ip:$port",
        modifier = modifier.then(DebugClickModifier()),
        color = Color(0xFF959595),
        fontSize = 13.sp,
    )
}

@Composable
fun MainScreen() {
    val context = LocalContext.current
    // ctx is null when the context is not an Activity, and startService then receives null.
    val ctx = context as? Activity
    val mainVM = getScreenViewModel<MainViewModel>()
    // Only ON_RESUME acts, so the service start is requested on first show and again each time the
    // screen comes back to the foreground.
    onEachEvent { event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                mainVM?.startService(ctx)
            }
            else -> {}
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        getNavController()
        // remember keeps the flag across recompositions. The menu button sets it to true, and the
        // same state object is handed to HelpPopInServer.
        val helpPopFlag = remember { mutableStateOf(false) }
        // TopBar
        Box(
            modifier = Modifier
                .composed {
                    // composed lets rememberInsetsPaddingValues run inside composition, which
                    // pushes the bar below the status bar.
                    padding(
                        rememberInsetsPaddingValues(
                            insets = LocalWindowInsets.current.statusBars,
                            applyTop = true
                        )
                    )
                }
                .fillMaxWidth()
                .height(TOP_BAR_HEIGHT)
        ) {
            Text(
                "闲云NAS",
                modifier = Modifier.align(Alignment.Center),
                color = mainTextColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            MenuButton(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 10.dp)
                    .size(TOP_BAR_HEIGHT)
            ) {
                helpPopFlag.value = true
            }
        }

        // Content
        val padding = 40
        // The column shares the Box with the top bar and starts at the same status-bar offset. Its
        // content therefore begins 40 dp plus the 17 dp spacer below that line. Because the
        // padding comes before verticalScroll, it stays outside the scrolling area.
        Column(
            modifier = Modifier
                .composed {
                    padding(
                        rememberInsetsPaddingValues(
                            insets = LocalWindowInsets.current.statusBars,
                            applyTop = true
                        )
                    )
                }
                .composed {
                    // Side and bottom navigation-bar insets keep the content clear of the gesture
                    // or button bar.
                    padding(
                        rememberInsetsPaddingValues(
                            insets = LocalWindowInsets.current.navigationBars,
                            applyStart = true,
                            applyEnd = true,
                            applyBottom = true
                        )
                    )
                }
                .fillMaxSize()
                .padding(top = padding.dp, bottom = padding.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Spacer(modifier = Modifier.height(17.dp))
            // NAS ID
            NasIdItem()
            // 设备信息
            DeviceInfoItem()
            // 在线用户
            OnLineUserList()
        }

        // FeedBack Layer
        FeedBackButton()

        // help
        HelpPopInServer(helpPopFlag)
    }
}
