/*
 * Shares one VM instance across navigation destinations. With no record, Hilt creates it for the
 * current back stack entry and its route is stored in BaseViewModel.record. Later calls ask Hilt
 * for the view model owned by the recorded route's entry. Null means there is no nav controller,
 * creation failed or was not allowed, or the recorded entry is missing or destroyed.
 */
package com.meltavex.app_ui_base.viewmodel

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import com.meltavex.app_ui_base.util.getNavController
import timber.log.Timber

@Composable
inline fun <reified VM : ViewModel> getViewModel(
    create: Boolean = true,
    log: Boolean = false
): VM? {
    val name = VM::class.java.name
    val navController = getNavController() ?: return null
    val record = BaseViewModel.record
    val recordInfo = record[name]
    val currentEntry = navController.currentBackStackEntry
    val tag = currentEntry?.destination?.route!!
    if (recordInfo == null) {
        if (create) {
            // runCatching turns any failure from hiltViewModel into the failure log and a null
            // result.
            val result = kotlin.runCatching {
                hiltViewModel<VM>()
            }
            result.getOrNull()?.let {
                record[name] = BaseViewModel.Companion.RecordInfo(
                    tag, it.hashCode()
                )
                if (log) {
                    Timber.tag("VMInstanceManager")
                        .d("create view model($name: ${it.hashCode()}) in $tag")
                }
                return it
            }
            if (log) {
                Timber.tag("VMInstanceManager").d("create $name failed")
            }
        } else {
            if (log) {
                Timber.tag("VMInstanceManager")
                    .d("$name not exist")
            }
        }
    } else {
        val backStackEntry = try {
            // getBackStackEntry throws when the recorded route is no longer on the back stack, and
            // that case ends here with null.
            navController.getBackStackEntry(recordInfo.screen)
        } catch (e: Exception) {
            if (log) {
                Timber.tag("VMInstanceManager")
                    .d("get $name error in $tag, get entry error")
            }
            return null
        }
        // A destroyed entry is never used as the owner.
        if (backStackEntry.maxLifecycle == Lifecycle.State.DESTROYED) {
            if (log) {
                Timber.tag("VMInstanceManager")
                    .d("get $name error in $tag, lifecycle is destroy")
            }
            return null
        } else {
            val result = kotlin.runCatching {
                // Passing the recorded entry as owner returns the instance stored in that entry
                // rather than a new one scoped to the current screen.
                hiltViewModel<VM>(backStackEntry)
            }
            if (log) {
                Timber.tag("VMInstanceManager")
                    .d("get $name: ${result.hashCode()} from $recordInfo")
            }
            return result.getOrNull()
        }
    }
    return null
}
