/*
 * Displays the client QR code tile and supplies a composable modifier helper. DebugClickModifier
 * resolves MainViewModel through the navigation controller and the shared BaseViewModel.record
 * map, keyed by class name. The first call creates the view model for the current
 * ViewModelStoreOwner and records the current route. Later calls reattach to that route's back
 * stack entry. QRCode draws a framed image whose click shows the QR code hint through the
 * Activity's registered AlertDialog.
 */
package com.meltavex.nas.server.ui.main

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.meltavex.app_ui_base.dialog.AlertDialog
import com.meltavex.app_ui_base.dialog.BottomActionDialog
import com.meltavex.app_ui_base.util.getNavController
import com.meltavex.app_ui_base.viewmodel.BaseViewModel
import com.meltavex.nas.server.ui.dialog.showQrCodeHint
import com.meltavex.nas.server.viewmodel.MainViewModel
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.dialog.LoadingDialog
import com.telvevel.base.ui.dialog.getDialogs
import com.telvevel.base.ui.widget.click
import com.telvevel.base.ui.widget.image.paintUrlImage

@Composable
fun DebugClickModifier(): Modifier {
    val context = LocalContext.current
    val navController = getNavController()
    val mainViewModel: MainViewModel? = if (navController != null) {
        val vmName = MainViewModel::class.java.name
        val info = BaseViewModel.record[vmName]
        // The `!!` makes a controller with no current destination route throw here instead of
        // yielding null.
        val route = navController.currentBackStackEntry?.destination?.route!!
        if (info == null) {
            // First request: create the view model and remember the screen it belongs to
            val model = runCatching {
                val owner = checkNotNull(LocalViewModelStoreOwner.current) {
                    "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
                }
                hiltViewModel<MainViewModel>(owner)
            }.getOrNull()
            if (model != null) {
                // The route is stored rather than the model, so later calls can find the owning
                // back stack entry by name.
                BaseViewModel.record[vmName] = BaseViewModel.Companion.RecordInfo(route, model.hashCode())
            }
            model
        } else {
            // Reuse the view model of the recorded screen while its back stack entry is alive
            val backStackEntry = try {
                // NavController.getBackStackEntry throws IllegalArgumentException when the route
                // is not on the back stack, and that case becomes null here.
                navController.getBackStackEntry(info.screen)
            } catch (e: Exception) {
                null
            }
            // An entry whose max lifecycle is DESTROYED yields null, and its record stays in the
            // map.
            if (backStackEntry != null && backStackEntry.maxLifecycle != Lifecycle.State.DESTROYED) {
                runCatching {
                    hiltViewModel<MainViewModel>(backStackEntry)
                }.getOrNull()
            } else {
                null
            }
        }
    } else {
        null
    }
    // Each lookup is null when the context is not an Activity or no dialog of that type is
    // registered, and find takes the first match.
    val dialog = (LocalContext.current as? Activity)?.getDialogs()?.allDialogs?.find { it is BottomActionDialog } as? BottomActionDialog
    val loadingDialog = (LocalContext.current as? Activity)?.getDialogs()?.allDialogs?.find { it is LoadingDialog } as? LoadingDialog
    return Modifier
}

@Composable
fun QRCode() {
    // 136dp minus 5dp padding on each side leaves a 126dp square for the image.
    Box(
        modifier = Modifier
            .size(136.dp)
            .background(Color.White, RoundedCornerShape(9.dp))
            .padding(5.dp)
    ) {
        val alertDialog = (LocalContext.current as? Activity)?.getDialogs()?.allDialogs?.find { it is AlertDialog } as? AlertDialog
        // The safe call makes the click do nothing when no AlertDialog is registered.
        val hintClick = Modifier.click { alertDialog?.showQrCodeHint() }
        // Crop scales the drawable to fill the 126dp square and trims the overflow on the longer
        // axis.
        Image(
            painter = paintUrlImage(R.drawable.qr_code_client),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(2.dp))
                .then(hintClick),
            contentScale = ContentScale.Crop
        )
    }
}
