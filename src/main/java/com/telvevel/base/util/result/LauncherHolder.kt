/*
 * Ties one registry launcher to the coroutine waiting on it: launch stores the continuation and
 * starts the launcher, and the registry callback resumes it with the result, then clears it so a
 * later result is not delivered twice.
 */
package com.telvevel.base.util.result

import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * 用于关联启动ActivityForResult的携程，结果返回后即释放所持有的携程
 * */
class LauncherHolder<I, O>(
    key: String,
    contract: ActivityResultContract<I, O>,
    activityResultRegistry: ActivityResultRegistry
) {
    val launcher =
        activityResultRegistry.register(key, contract) {
            try {
                continuation?.resume(it)
                continuation = null
            } catch (e: Exception) {
            }
        }

    //用于挂起携程
    var continuation: Continuation<O>? = null

    fun launch(continuation: Continuation<O>, input: I?) {
        this@LauncherHolder.continuation = continuation
        launcher.launch(input as I)
    }

}
