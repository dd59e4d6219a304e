/*
 * Holds a row-scoped composable that shows a small version label in the secondary text color, for
 * placing inside a settings row.
 */
package com.meltavex.nas.server.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.meltavex.app_ui_base.theme.secondTextColor

internal object SettingScreenLambdas {

    internal val versionTextLambda: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "版本V1.0.3",
            color = secondTextColor,
            fontSize = 12.sp
        )
    }
}
