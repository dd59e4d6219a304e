/*
 * Supplies a nullable NavController through composition, defaulting to null.
 */
package com.telvevel.base.ui.widget.navgator

import androidx.compose.runtime.compositionLocalOf
import androidx.navigation.NavController

val LocalNavigator = compositionLocalOf<NavController?> { null }
