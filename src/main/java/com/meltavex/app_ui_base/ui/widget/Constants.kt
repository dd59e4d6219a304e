package com.meltavex.app_ui_base.ui.widget

import androidx.compose.ui.unit.dp

/**
 * The top and bottom bars are both 50 dp and the sync bar is 28 dp.
 */
val TOP_BAR_HEIGHT = 50.dp

val BOTTOM_BAR_HEIGHT = 50.dp

val SYNC_BAR_HEIGHT = 28.dp
