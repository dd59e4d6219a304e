/*
 * Activity extensions that add, remove and run prioritized back-press handlers through one
 * CustomDispatcher per activity. getCustomDispatcher creates the dispatcher on first use,
 * registers it with the activity's OnBackPressedDispatcher and caches it in a decorView tag, so
 * later calls reuse it. For an activity that is not a ComponentActivity, no dispatcher exists, and
 * adding or removing quietly does nothing.
 */
@file:JvmName("BackPressKt")

package com.telvevel.base.util.common

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.appcompat.R
import androidx.fragment.app.FragmentActivity
import java.util.UUID

fun Activity.initCustomDispatcher() {
    getCustomDispatcher(this)
}

/**
 * The default identify is a new random UUID on each call, so a caller must pass its own identify
 * to remove the handler later.
 */
fun Activity.addBackPressCallback(
    order: Int = 0,
    identify: Any = UUID.randomUUID(),
    block: () -> Boolean
) {
    getCustomDispatcher(this)
        ?.addOnBackPressed(order, identify, block)
}

fun Activity.removeBackPressCallback(
    identify: Any
) {
    getCustomDispatcher(this)?.removeBackPress(identify)
}

private fun getCustomDispatcher(activity: Activity): CustomDispatcher? {
    var customDispatcher: CustomDispatcher?
    //读已存的dispatcher
    customDispatcher = activity.window.decorView.getTag(R.id.home) as? CustomDispatcher
    if (customDispatcher != null) return customDispatcher

    //创建dispatcher
    customDispatcher = when (activity) {
        is ComponentActivity -> {
            CustomDispatcher(activity, activity.lifecycle).also {
                activity.onBackPressedDispatcher.addCallback(it)
            }
        }

        is FragmentActivity -> {
            CustomDispatcher(activity, activity.lifecycle).also {
                activity.onBackPressedDispatcher.addCallback(it)
            }
        }

        else -> null
    }
    //设置tag缓存dispatcher
    if (customDispatcher != null) {
        activity.window.decorView.setTag(R.id.home, customDispatcher)
    }
    return customDispatcher
}
