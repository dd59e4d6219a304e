/*
 * Describes a navigable screen: its route path plus display and check options.
 */
package com.meltavex.app_ui_base.util

class BaseScreen(
    val path: String,
    val level: Int = 0,
    val animType: Int = 0,
    val darkIcons: Boolean = true,
    val checkAgreement: Boolean = true,
    val checkDeviceOffline: Boolean = true,
)
