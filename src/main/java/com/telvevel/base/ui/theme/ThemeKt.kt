/*
 * Wraps screen content in a Material theme and draws the activity's dialogs over it. CommonContent
 * adds the caller's dialogs to the activity's dialog list and sorts it by order. It provides those
 * dialogs, a system bar controller and a focus request pool to descendants through composition
 * locals. Dialogs are drawn after the content, so they sit above it, and a back-press callback
 * lets them handle back presses.
 */
package com.telvevel.base.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.google.accompanist.insets.ProvideWindowInsets
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.telvevel.base.ui.dialog.CoreDialog
import com.telvevel.base.ui.dialog.LocalDialogs
import com.telvevel.base.ui.dialog.getDialogs
import com.telvevel.base.ui.widget.LocalSystemBarController
import com.telvevel.base.ui.widget.textfield.FocusRequestPools
import com.telvevel.base.ui.widget.textfield.LocalFocusRequestPools
import com.telvevel.base.util.common.addBackPressCallback

@Composable
fun CommonContent(
    theme: Theme,
    dialogs: Array<CoreDialog<*>> = emptyArray(),
    content: @Composable() () -> Unit
) {
    val context = LocalContext.current
    // If the context is not an Activity, commonDialogs stays null and no dialogs are drawn or
    // wired to back presses.
    val activity = context as? Activity
    val commonDialogs = activity?.getDialogs()
    // Appended once per window, not on every recomposition.
    remember(commonDialogs) { commonDialogs?.append(dialogs.toList()) }
    val allDialogs = commonDialogs?.allDialogs
    // Sorts in place on each recomposition; lists of zero or one dialog skip it.
    if (allDialogs != null && allDialogs.size > 1) {
        allDialogs.sortBy {
            it.order
        }
    }

    val systemUiController = rememberSystemUiController()
    CompositionLocalProvider(
        LocalDialogs provides commonDialogs,
        LocalSystemBarController provides systemUiController,
        LocalFocusRequestPools provides remember {
            // Remembered so descendants share one pool across recompositions.
            FocusRequestPools()
        }
    ) {
        ProvideWindowInsets {
            // Colors switch between theme.darkColors and theme.colors when the system dark setting
            // changes.
            MaterialTheme(
                colors = if (isSystemInDarkTheme()) theme.darkColors else theme.colors,
                typography = theme.typography,
                shapes = theme.shapes
            ) {
                Box(modifier = Modifier.fillMaxSize()) {
                    content()
                }
                if (activity != null) {
                    if (allDialogs != null) {
                        Box(modifier = Modifier.fillMaxSize()) {
                            // Keyed on activity, so the callback is added once per activity, not
                            // on every recomposition.
                            LaunchedEffect(activity) {
                                // Back press is consumed while a non-dismissible dialog is shown;
                                // dismissible dialogs are always asked to dismiss.
                                activity.addBackPressCallback(Int.MAX_VALUE) {
                                    // The second any() stops at the first dismiss() that returns
                                    // true, so with two showing dismissible dialogs, only the
                                    // first in order closes per press.
                                    if (allDialogs.size > 1) {
                                        allDialogs.sortBy {
                                            it.order
                                        }
                                    }
                                    (allDialogs.any { !it.dismissOnBackPress && it.isShow }
                                            or allDialogs.any { it.dismissOnBackPress && it.dismiss() })
                                }
                            }
                            allDialogs.forEach {
                                // Reading the flag as state makes changes to it recompose this
                                // loop.
                                it.dialogFlag.collectAsState()
                                it.DialogInCompose()
                            }
                        }
                    }
                }
            }
        }
    }
}
