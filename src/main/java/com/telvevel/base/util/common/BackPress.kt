/*
 * A back-press handler, with a priority order and an identify key used to remove it.
 */
package com.telvevel.base.util.common

abstract class BackPress(val order: Int, val identify: Any) {

    /**
     * 自定义返回逻辑,返回true拦截返回
     */
    abstract fun handleOnBackPressed(): Boolean

}
