/*
 * Private singleton function object of type () -> Unit whose invoke does nothing.
 */
package com.telvevel.base.ui.widget

private object DatePickerWidgetCallback : () -> Unit {
    override fun invoke() {}
}
