/*
 * Intercepts the activity's back presses and runs the registered handlers in descending order. It
 * finishes the activity when no handler consumes the press. It observes the lifecycle and drops
 * every handler, along with its activity and lifecycle references, on ON_DESTROY.
 */
package com.telvevel.base.util.common

import android.app.Activity
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 实际负责拦截返回逻辑
 */
internal class CustomDispatcher(
    activity: Activity,
    lifecycle: Lifecycle,
) : OnBackPressedCallback(true), LifecycleEventObserver {

    private var activity: Activity? = activity

    private var lifecycle: Lifecycle? = lifecycle

    /**
     * 存储已添加的自定义返回逻辑
     */
    private val callbacks = mutableListOf<BackPress>()

    /**
     * any stops at the first handler that returns true. With orders 5 and 0, the handler with
     * order 5 is asked first, and if it returns true, the handler with order 0 never runs.
     * Otherwise the activity finishes and its reference is cleared.
     */
    override fun handleOnBackPressed() {
        //按order从大到小依次尝试拦截
        val intercept = callbacks.any { it.handleOnBackPressed() }
        if (intercept) {
            return
        }
        activity?.finish()
        activity = null
    }

    /**
     * 添加自定义返回逻辑
     */
    fun addOnBackPressed(
        order: Int = 0,
        identify: Any = System.currentTimeMillis(),
        block: () -> Boolean
    ) {
        callbacks.add(object : BackPress(order, identify) {
            override fun handleOnBackPressed(): Boolean {
                return block.invoke()
            }
        })
        // The sort is stable, so handlers with equal order keep their insertion order.
        if (callbacks.size > 1) callbacks.sortByDescending { it.order }
    }


    /**
     * 移除自定义返回逻辑
     */
    fun removeBackPress(identify: Any) {
        callbacks.removeAll { backPress ->
            return@removeAll backPress.identify == identify
        }
        if (callbacks.size > 1) callbacks.sortByDescending { it.order }
    }


    /**
     * 自动移除添加的返回逻辑
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event === Lifecycle.Event.ON_DESTROY) {
            callbacks.clear()
            lifecycle?.removeObserver(this)
            lifecycle = null
            activity = null
        }
    }

    /**
     * This runs after the property initializers above, so lifecycle is already assigned when the
     * observer is added.
     */
    init {
        this.lifecycle?.addObserver(this)
    }

}
