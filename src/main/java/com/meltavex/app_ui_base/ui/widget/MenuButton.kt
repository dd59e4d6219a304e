/*
 * Draws a tappable menu icon pinned to the top-start corner of a caller-sized box and forwards
 * taps to onClick.
 */
package com.meltavex.app_ui_base.ui.widget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.widget.click
import com.telvevel.base.ui.widget.image.ResImage

@Composable
fun MenuButton(modifier: Modifier, onClick: () -> Unit) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        ResImage(
            Modifier.size(50.dp).click(ripple = false) {
                onClick()
            }.padding(horizontal = 17.dp), R.drawable.ic_menu_1, contentScale = ContentScale.FillWidth
        )
    }
}
