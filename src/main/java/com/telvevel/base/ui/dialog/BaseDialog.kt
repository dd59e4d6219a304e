/*
 * Draws a subclass's dialog content inside a full-screen, half-transparent black overlay whenever
 * the inherited dialog flag is true. Subclasses supply DialogContent, and the overlay pads for the
 * navigation bars.
 */
package com.telvevel.base.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.google.accompanist.insets.ProvideWindowInsets
import com.google.accompanist.insets.navigationBarsPadding
import com.telvevel.base.ui.widget.click

abstract class BaseDialog<T>(
    dismissOnBackPress: Boolean = false,
    dismissOnClickOutside: Boolean = false
) : CoreDialog<T>(dismissOnBackPress, dismissOnClickOutside) {
    /**
     * Holds the colours subclasses read; it starts as NORMAL, and replacing it recomposes its
     * readers.
     */
    val dialogStyleState: MutableState<BaseDialogStyle> = mutableStateOf(BaseDialogStyle.NORMAL)

    @Composable
    abstract fun BoxScope.DialogContent()

    @Composable
    override fun DialogInCompose() {
        // Collecting the flag as state recomposes on each change, so the overlay appears or
        // vanishes with it.
        if (_dialogFlag.collectAsState().value) {
            ProvideWindowInsets {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.5f))
                        .navigationBarsPadding(start = true, end = true, bottom = true)
                        .click(
                            onClick = {
                                if (dismissOnClickOutside) dismiss()
                            }
                        ),
                ) { DialogContent() }
            }
        }
    }
}
