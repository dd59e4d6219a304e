/*
 * Renders the main screen's device card and the banner that holds it. DeviceInfoItem first finds a
 * MainViewModel: it reuses the one listed in BaseViewModel.record for the route that created it,
 * and only creates one when no entry exists. It then collects the view model's deviceInfo and
 * serverEnable flows. From the first storage entry it builds a one-line summary of free space,
 * free percentage and total size. Without a view model or data, it falls back to Build.MODEL and
 * an unknown-size label, and DeviceInfoItemWrapper places the card under two fixed banner lines.
 */
package com.meltavex.nas.server.ui.main

import android.app.Activity
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.meltavex.app_ui_base.dialog.InputDialog
import com.meltavex.app_ui_base.theme.mainColor
import com.meltavex.app_ui_base.theme.mainTextColor
import com.meltavex.app_ui_base.util.getNavController
import com.meltavex.app_ui_base.viewmodel.BaseViewModel
import com.meltavex.nas.server.viewmodel.MainViewModel
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.dialog.getDialogs
import com.telvevel.base.ui.widget.click
import com.telvevel.base.ui.widget.image.ResImage
import com.telvevel.base.util.common.toast
import com.telvevel.base.util.format.formatDataSize

@Composable
fun DeviceInfoItem() {
    val navController = getNavController()
    // The view model is shared through the back stack entry of the screen that first created it
    val mainViewModel: MainViewModel? = navController?.let { controller ->
        val vmName = MainViewModel::class.java.name
        // The record is keyed by the class name, so one entry serves every screen that asks for a
        // MainViewModel.
        val recordInfo = BaseViewModel.record[vmName]
        // The !! throws when there is no current destination or it has no route, and this runs
        // even when a record already exists.
        val route = controller.currentBackStackEntry?.destination?.route!!
        // On the first request, the view model is scoped to the composition's ViewModelStoreOwner.
        // The current route is recorded with its hash code, so later calls reach it through that
        // route's back stack entry.
        if (recordInfo == null) {
            // A missing owner or a failed creation becomes null; nothing is recorded then, so the
            // next composition tries again.
            runCatching {
                val owner = checkNotNull(LocalViewModelStoreOwner.current) {
                    "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
                }
                hiltViewModel<MainViewModel>(owner)
            }.getOrNull()?.also {
                BaseViewModel.record[vmName] = BaseViewModel.Companion.RecordInfo(route, it.hashCode())
            }
        } else {
            // getBackStackEntry throws when the recorded route is no longer on the back stack, and
            // that case is mapped to null.
            val backStackEntry = try {
                controller.getBackStackEntry(recordInfo.screen)
            } catch (e: Exception) {
                null
            }
            // A destroyed entry is not asked for a view model; the card then renders with
            // fallbacks and the record is left as it is.
            if (backStackEntry != null && backStackEntry.maxLifecycle != Lifecycle.State.DESTROYED) {
                runCatching {
                    hiltViewModel<MainViewModel>(backStackEntry)
                }.getOrNull()
            } else {
                null
            }
        }
    }

    // This is null when no view model was resolved, which sends every value below to its fallback.
    val deviceInfo = mainViewModel?.deviceInfo?.collectAsState()?.value
    // Only the first storage entry is shown, and an empty or missing list gives null.
    val storageInfo = deviceInfo?.storage?.getOrNull(0)

    val deviceName = deviceInfo?.name ?: Build.MODEL
    val storageDescription = StringBuilder(deviceInfo?.model ?: Build.MODEL)
    storageDescription.append("  ")
    if (storageInfo != null) {
        // The percentage is free / total * 100 with no decimals: free 30 and total 120 give 25. A
        // total of zero or less prints a dash instead.
        storageDescription.append(
            "${storageInfo.free.formatDataSize("%.0f")}可用(${storageInfo.free.run {
                val total = storageInfo.total.takeIf { it > 0 }
                if (total == null) {
                    "-"
                } else {
                    String.format("%.0f", storageInfo.free * 1.0f / total * 100)
                }
            }}%)，"
        )
        storageDescription.append("共${storageInfo.total.formatDataSize("%.0f")}")
    } else {
        storageDescription.append("大小未知")
    }
    // Collected as State so the wifi icon recomposes when the flag changes; both null and false
    // show the disabled icon.
    val serverState = mainViewModel?.serverEnable?.collectAsState()
    // Padding placed before background forms an outer margin, while the padding after it is inner
    // spacing inside the white rounded card.
    Row(
        modifier = Modifier
            .sizeIn(minWidth = 300.dp, maxWidth = 500.dp)
            .padding(horizontal = 15.dp)
            .padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 23.dp)
            .background(Color.White, RoundedCornerShape(5.dp))
            .padding(horizontal = 12.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 gives the text column all the width left after the trailing 27dp icon.
        Column(
            modifier = Modifier
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .padding(bottom = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = deviceName,
                    color = mainTextColor,
                    fontSize = 16.sp
                )

                // Looked up on each recomposition. A context that is not an Activity, or has no
                // InputDialog, leaves dialog null, and the edit icon then does nothing.
                val dialog = LocalContext.current.let {
                    it as? Activity
                }?.getDialogs()?.allDialogs?.filterIsInstance<InputDialog>()?.firstOrNull()

                val context = LocalContext.current
                ResImage(
                    modifier = Modifier
                        .size(28.dp)
                        .click {
                            // A null or empty result returns from the click without saving.
                            val text =
                                dialog?.show(
                                    title = AnnotatedString("修改NAS名称"),
                                    leftText = "取消",
                                    rightText = "确定"
                                )?.takeIf { it.isNotEmpty() }
                                    ?: return@click
                            // An exception from saving is shown as a toast with its message, or a
                            // default text when the message is null.
                            try {
                                mainViewModel?.saveDeviceName(text)
                            } catch (e: Exception) {
                                context.toast(e.message ?: "设置失败")
                            }
                        }
                        .padding(8.5.dp),
                    res = R.drawable.ic_edit,
                )
            }
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                ResImage(
                    modifier = Modifier
                        .padding(start = 0.dp, top = 0.dp, end = 4.dp, bottom = 0.dp)
                        .size(15.dp),
                    res = R.drawable.ic_android,
                    contentScale = ContentScale.Inside,
                    tintColor = Color(0xffcccccc)
                )
                Text(
                    text = storageDescription.toString(),
                    color = Color(0xffcccccc),
                    fontSize = 12.sp
                )
            }
        }
        // The enabled icon appears only when serverState holds true.
        ResImage(
            modifier = Modifier
                .size(27.dp),
            res = if (serverState?.value == true) {
                R.drawable.ic_wifi_enable
            } else {
                R.drawable.ic_wifi_unable
            }
        )
    }
}

@Composable
fun DeviceInfoItemWrapper() {
    // The coloured rounded background sits behind both banner lines and the card, and the padding
    // before it insets the whole block.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 13.dp)
            .background(mainColor, RoundedCornerShape(5.dp)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "你的闲云NAS私有空间已准备好",
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp)
                .padding(start = 0.dp, top = 15.dp, end = 0.dp, bottom = 0.dp),
            color = Color.White,
            fontSize = 20.sp,
            textAlign = TextAlign.Start
        )
        Text(
            text = "请保持当前设备连入WiFi，并设置屏幕常亮，避免自动锁屏",
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp)
                .padding(top = 4.dp),
            color = Color.White,
            fontSize = 12.sp
        )
        // The card draws its own white background inside this coloured block.
        DeviceInfoItem()
    }
}
