/*
 * Private singleton (Long) -> Unit whose invoke ignores the millisecond date it receives.
 */
package com.telvevel.base.ui.widget

private object DatePickerWidgetDateCallback : (Long) -> Unit {
    override fun invoke(dateInMillis: Long) {}
}
