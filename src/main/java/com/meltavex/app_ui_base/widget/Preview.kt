/*
 * Wraps preview content in the app theme, inside a Box with the theme background and top padding
 * equal to the status bar inset, aligned top-start. With fill set, the Box takes the whole
 * available size.
 */
package com.meltavex.app_ui_base.widget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import com.meltavex.app_ui_base.theme.MainTheme
import com.meltavex.app_ui_base.theme.backgroundColor
import com.telvevel.base.ui.widget.bgClickable

@Composable
fun CommonPreView(fill: Boolean = false, content: @Composable BoxScope.() -> Unit) {
    MainTheme {
        Box(
            modifier = Modifier
                .let { if (fill) it.fillMaxSize() else it }
                .bgClickable(backgroundColor)
                .composed {
                    // status bar padding
                    padding(
                        rememberInsetsPaddingValues(
                            LocalWindowInsets.current.statusBars,
                            applyTop = true,
                        )
                    )
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // Content runs in BoxScope so it can use align on its children.
            content()
        }
    }
}
