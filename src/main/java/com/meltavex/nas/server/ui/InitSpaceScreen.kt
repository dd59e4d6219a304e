/*
 * Shows a screen that asks the user to name their private cloud, then saves that name and moves on
 * to the NAS main screen. The typed text lives in the view model's inputName flow: the text field
 * writes into it, and collectAsState reads it back so the field recomposes. The view model is
 * looked up through BaseViewModel.record, a map shared across screens and keyed by the view
 * model's class name. Any exception from saving or navigating is shown as a toast.
 */
@file:JvmName("InitSpaceScreenKt")

package com.meltavex.nas.server.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle

import com.meltavex.app_ui_base.theme.mainColor
import com.meltavex.app_ui_base.theme.mainTextColor
import com.meltavex.app_ui_base.ui.ApplicationScreen
import com.meltavex.app_ui_base.ui.widget.NativeEditText
import com.meltavex.app_ui_base.util.getNavController
import com.meltavex.app_ui_base.util.navigateTo
import com.meltavex.app_ui_base.viewmodel.BaseViewModel
import com.meltavex.nas.server.viewmodel.InitSpaceViewModel
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.widget.CommonButton
import com.telvevel.base.ui.widget.image.ResImage
import com.telvevel.base.util.common.toast

@Composable
fun InitSpaceScreen() {
    // Reuse the view model recorded for an earlier back stack entry while it is alive,
    // otherwise create a new one and record it under the current route.
    val recordNavController = getNavController()
    val viewModel: InitSpaceViewModel? = if (recordNavController != null) {
        val vmName = InitSpaceViewModel::class.java.name
        val recordInfo = BaseViewModel.record[vmName]
        // This needs a current back stack entry that has a route, otherwise the double-bang throws
        // before any view model is resolved.
        val route = recordNavController.currentBackStackEntry?.destination?.route!!
        if (recordInfo == null) {
            // If creation fails, nothing is recorded and viewModel stays null, so the next
            // composition tries to create it again.
            val created = runCatching { hiltViewModel<InitSpaceViewModel>() }.getOrNull()
            if (created != null) {
                // The record keeps the route and the instance's hash code, but the lookup branch
                // below uses only the route.
                BaseViewModel.record[vmName] = BaseViewModel.Companion.RecordInfo(route, created.hashCode())
            }
            created
        } else {
            val backStackEntry = try {
                // getBackStackEntry throws when the recorded route is no longer on the back stack,
                // and that case is turned into null.
                recordNavController.getBackStackEntry(recordInfo.screen)
            } catch (e: Exception) {
                null
            }
            if (backStackEntry != null && backStackEntry.maxLifecycle != Lifecycle.State.DESTROYED) {
                // Passing the recorded entry scopes the lookup to it, so the instance already
                // stored there is returned.
                runCatching { hiltViewModel<InitSpaceViewModel>(backStackEntry) }.getOrNull()
            } else {
                null
            }
        }
    } else {
        null
    }
    val context = LocalContext.current
    val navController = getNavController()
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally) {
        // Together with the 3f spacer at the bottom, this splits the free height 1:3, so the
        // content sits about a quarter of the way down.
        Spacer(modifier = Modifier.weight(1f))
        ResImage(Modifier.padding(bottom = 16.dp).size(123.dp), R.drawable.ic_server_app_logo_1)
        Text("给你的私有云取个名字", color = mainTextColor, fontSize = 16.sp)

        // This is null when no view model was resolved, and the field then shows an empty string.
        val value = viewModel?.inputName?.collectAsState()?.value

        NativeEditText(
            Modifier.padding(top = 27.dp, bottom = 21.dp).size(280.dp, 40.dp)
                .background(Color.White, RoundedCornerShape(3.dp)).padding(horizontal = 12.dp),
            inputText = value ?: "",
            onValueChange = { viewModel?.inputName?.value = it },
            hint = "输入名称"
        )

        CommonButton(
            Modifier.size(280.dp, 40.dp),
            bgColor = mainColor,
            shape = RoundedCornerShape(3.dp),
            content = "确定", textColor = Color.White, fontSize = 13.sp
        ) {
            try {
                // With a null view model the save is skipped but navigation still runs; if the
                // save throws, navigation is skipped.
                viewModel?.saveDeviceName()
                navigateTo(navController, ApplicationScreen.NAS_MAIN.info, dropBefore = true)
            } catch (e: Exception) {
                // A null exception message produces an empty toast.
                context.toast(e.message ?: "")
            }
        }
        Spacer(modifier = Modifier.weight(3f))
    }
}
