/*
 * Ties a composable to the Android lifecycle of its LifecycleOwner, adding an observer on entry
 * and removing it on disposal.
 */
package com.telvevel.base.util.lifecycle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/** Calls [block] with every lifecycle event of the composition's owner while it stays composed. */
@Composable
fun onEachEvent(block: (Lifecycle.Event) -> Unit) {
    val owner = LocalLifecycleOwner.current
    // Keeps the newest block without re-registering on each recomposition.
    val current by rememberUpdatedState(block)
    // Keyed on owner, so a new owner gets a fresh observer.
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, event -> current(event) }
        owner.lifecycle.addObserver(observer)
        onDispose { owner.lifecycle.removeObserver(observer) }
    }
}
