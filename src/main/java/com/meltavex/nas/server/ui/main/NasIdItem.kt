/*
 * Shows a tappable line with the NAS ID from MainViewModel's device info, or a prompt to generate
 * one when there is none. The view model is shared through BaseViewModel.record, keyed by
 * MainViewModel's class name. On first use it is taken from the current ViewModelStoreOwner, and
 * the current route and its hash code are recorded. Later it is resolved from the back stack entry
 * of that recorded route. Without a nav controller, or when that entry is gone or destroyed, no
 * view model is used: the prompt shows and taps do nothing.
 */
package com.meltavex.nas.server.ui.main

import android.app.Activity
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.meltavex.app_ui_base.theme.mainTextColor
import com.meltavex.app_ui_base.theme.secondTextColor
import com.meltavex.app_ui_base.util.getNavController
import com.meltavex.app_ui_base.viewmodel.BaseViewModel
import com.meltavex.nas.server.viewmodel.MainViewModel

@Composable
fun NasIdItem() {
    // Null when the context is not an Activity; it is passed to generateNasId as is.
    val activity = LocalContext.current as? Activity
    var mainViewModel: MainViewModel? = null
    val navController = getNavController()

    navController?.let {
        val mainViewModelCls = MainViewModel::class.java.name
        val record = BaseViewModel.record[mainViewModelCls]
        // Requires a current back stack entry with a route. The route stored in the record is the
        // screen that first created the view model.
        val currentRoute = navController.currentBackStackEntry?.destination?.route!!
        if (record == null) {
            // A failed Hilt lookup becomes null instead of crashing composition. Nothing is
            // recorded then, so the next composition tries again.
            mainViewModel = runCatching {
                val current = checkNotNull(LocalViewModelStoreOwner.current) {
                    "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
                }
                hiltViewModel<MainViewModel>(current)
            }.getOrNull()
            mainViewModel?.let {
                BaseViewModel.record[mainViewModelCls] =
                    BaseViewModel.Companion.RecordInfo(currentRoute, it.hashCode())
            }
        } else {
            // getBackStackEntry throws when the recorded route is not on the back stack, for
            // example after that screen was popped; this is treated as having no view model.
            val navBackStackEntry = try {
                navController.getBackStackEntry(record.screen)
            } catch (e: Exception) {
                null
            }
            if (navBackStackEntry == null || navBackStackEntry.maxLifecycle == Lifecycle.State.DESTROYED) {
                mainViewModel = null
            } else {
                mainViewModel = runCatching {
                    hiltViewModel<MainViewModel>(navBackStackEntry)
                }.getOrNull()
            }

        }
    }


    // collectAsState makes the text recompose whenever deviceInfo emits. A null view model gives a
    // null nasId.
    val nasId = mainViewModel?.deviceInfo?.collectAsState()?.value?.nasId
    val slogan = buildAnnotatedString {
        pushStyle(SpanStyle(color = secondTextColor, fontSize = 12.sp))
        append("你的私有云ID: ")
        pushStyle(SpanStyle(color = mainTextColor, fontSize = 12.sp))
        // Null and empty IDs both show the prompt.
        if (nasId.isNullOrEmpty()) {
            append("点击生成")
        } else append(nasId)
    }

    // The label before the second span is nine characters long, so tap offsets 0 to 9 are ignored.
    // Only taps at offset 10 or later, while no ID exists, call generateNasId.
    ClickableText(slogan, modifier = Modifier.padding(vertical = 8.dp)) { offSet ->
        if (offSet > 9 && nasId.isNullOrEmpty()) {
            mainViewModel?.generateNasId(activity)
        }
    }
}
