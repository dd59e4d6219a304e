/*
 * Defines a base dialog whose visibility is a boolean StateFlow that Compose content observes, and
 * which can hand a result back to one suspended caller. showForResult stores the caller's
 * continuation and shows the dialog. dismissByResult records a result, then dismiss clears the
 * flag, calls onDismiss, resumes the waiting caller with that result and resets the stored state.
 * Showing again while a caller still waits resumes that older caller with null before replacing
 * it.
 */
package com.telvevel.base.ui.dialog

import androidx.compose.runtime.Composable
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

abstract class CoreDialog<T>(
    dismissOnBackPressDefault: Boolean = false,
    dismissOnClickOutsideDefault: Boolean = false
) {

    private var result: T? = null
    /**
     * Holds at most one waiting caller, set by showWithContinuation and cleared after a resume.
     */
    private var continuation: Continuation<T?>? = null

    /**
     * Subclasses may write this flag directly, which skips onDismiss and resuming any waiting
     * caller.
     */
    val _dialogFlag = MutableStateFlow(false)

    val dialogFlag: StateFlow<Boolean> = _dialogFlag

    /**
     * 点击外部区域时，是否关闭弹窗
     */
    val dismissOnClickOutsideState = MutableStateFlow(dismissOnClickOutsideDefault)

    /**
     * 点击返回键时，是否关闭弹窗
     */
    val dismissOnBackPressState = MutableStateFlow(dismissOnBackPressDefault)

    /**
     * 获取点击外部区域时，是否关闭弹窗
     */
    val dismissOnClickOutside
        get() = dismissOnClickOutsideState.value

    /**
     * 获取点击返回键时，是否关闭弹窗
     */
    val dismissOnBackPress
        get() = dismissOnBackPressState.value

    /**
     * 弹窗层级(值越大层级越高)
     */
    open val order: Int = 1

    /**
     * 获取弹窗是否正在显示
     */
    open val isShow
        get() = _dialogFlag.value

    /**
     * 在 Compose 中绘制弹窗内容
     */
    @Composable
    abstract fun DialogInCompose()

    /**
     * 在弹窗消失(用户手动取消/确定)时调用
     */
    open fun onDismiss() {}

    /**
     * 关闭弹窗
     * @return `Boolean` 关闭前弹窗是否正在显示
     */
    open fun dismiss(): Boolean {
        val old = _dialogFlag.value
        _dialogFlag.value = false

        // A dialog that is already hidden returns false here and leaves any waiting caller
        // suspended.
        if (old) {
            onDismiss()
            //恢复挂起的异步协程
            onDismissWithContinuation()
        }
        return old
    }

    /**
     * 关闭对话框并向请求者发送结果
     */
    fun dismissByResult(result: T?) {
        this.result = result
        dismiss()
    }

    /**
     * 当弹窗被关闭时，以当前结果恢复挂起的协程
     */
    fun onDismissWithContinuation() {
        try {
            // Exceptions from resuming are swallowed, and the result is cleared in every case so
            // the next showing starts from null.
            continuation?.resume(result)
            continuation = null
        } catch (_: Exception) {
            // ignore
        } finally {
            result = null
        }
    }

    /**
     * 显示一个弹窗
     */
    open fun show() {
        _dialogFlag.value = true
    }

    /**
     * 显示一个弹窗并等待结果, 注意在返回结果前需要调用[dismissByResult]关闭此弹窗
     *
     * @return 由用户提供
     */
    suspend fun showForResult(): T? {
        // Returns null if the dialog is closed with dismiss() alone or another showing takes over
        // this one.
        return suspendCoroutine { showWithContinuation(it) }
    }

    fun showWithContinuation(continuation: Continuation<T?>) {
        this@CoreDialog.result = null
        show()

        try {
            //以 null 恢复旧的异步协程
            this@CoreDialog.continuation?.resume(null)
        } catch (_: Exception) {
            // ignore
        }
        //覆盖旧的异步协程
        this@CoreDialog.continuation = continuation
    }
}
