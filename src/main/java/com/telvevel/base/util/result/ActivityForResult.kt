/*
 * Suspends the caller until an activity result arrives through a launcher that
 * ActivityResultContractHelper registered for this activity.
 */
package com.telvevel.base.util.result

import android.app.Activity
import androidx.activity.result.contract.ActivityResultContract
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * 用于启动ActivityForResult
 * 要使用该系列API需先初始化[ActivityResultContractHelper]
 * */
suspend fun <I, O> Activity.startForResult(
    input: I? = null,
    contract: ActivityResultContract<I, O>
): O {
    return suspendCoroutine { continuation ->
        ActivityResultContractHelper
            .activityWithContract[this]?.find { it.launcher.contract::class.java.name == contract::class.java.name }?.let {
                it as LauncherHolder<I, O>
                it.launch(continuation, input)
            } ?: continuation.resumeWithException(Exception("contract需要注册到ActivityResultContractHelper里"))
    }
}
