/*
 * Private singleton (Int) -> Unit whose invoke ignores its argument and does nothing.
 */
package com.telvevel.base.ui.widget

private object YearWheelCallback : (Int) -> Unit {
    override fun invoke(int: Int) {}
}
