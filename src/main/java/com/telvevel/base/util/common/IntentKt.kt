/*
 * Starts an Activity of the reified type T from any Context, copying the key-value pairs into the
 * Intent as extras.
 */
@file:JvmName("IntentKt")

package com.telvevel.base.util.common

import android.content.Context
import android.content.Intent

/**
 * 跳转Activity
 */
@Throws(Exception::class)
inline fun <reified T : android.app.Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    if (params.isNotEmpty())
        Internals.fillIntentArguments(intent, params)
    startActivity(intent)
}
