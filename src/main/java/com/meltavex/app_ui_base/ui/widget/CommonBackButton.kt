/*
 * Draws top-bar back and close buttons as tinted drawable icons in a square box of side
 * TOP_BAR_HEIGHT, passing the caller's suspend lambda to click.
 */
package com.meltavex.app_ui_base.ui.widget

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.meltavex.app_ui_base.theme.mainColor
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.widget.click
import com.telvevel.base.ui.widget.image.ResImage

import kotlinx.coroutines.CoroutineScope

@Composable
fun CommonBackButton(
    modifier: Modifier = Modifier,
    tintColor: Color = mainColor,
    click: suspend CoroutineScope.() -> Unit
) {
    // Padding follows size and click, so it shrinks only the image: the arrow gets TOP_BAR_HEIGHT
    // minus 43 dp in width and minus 37 dp in height.
    modifier.size(TOP_BAR_HEIGHT)
        .click(onClick = click).padding(horizontal = 21.5.dp, vertical = 18.5.dp)
        .let {
            ResImage(
                modifier = it,
                res = R.drawable.ic_arrow_back,
                tintColor = tintColor
            )
        }
}

@Composable
fun CommonCloseButton(
    modifier: Modifier = Modifier,
    tintColor: Color = mainColor,
    click: suspend CoroutineScope.() -> Unit
) {
    // Uniform 20 dp padding leaves the close icon a square of TOP_BAR_HEIGHT minus 40 dp per side.
    modifier.size(TOP_BAR_HEIGHT)
        .click(onClick = click).padding(20.dp)
        .let {
            ResImage(
                modifier = it,
                res = R.drawable.ic_close,
                tintColor = tintColor
            )
        }
}
