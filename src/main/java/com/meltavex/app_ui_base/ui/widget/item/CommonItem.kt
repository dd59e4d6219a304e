/*
 * Renders a list row: a bold title on the left, optional caller content pushed to the right, then
 * a forward arrow or an equal-sized blank. The row is drawn as a white rounded card, and onClick
 * and enable are both handed to click.
 */
package com.meltavex.app_ui_base.ui.widget.item

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltavex.app_ui_base.theme.mainColor
import com.meltavex.app_ui_base.theme.mainTextColor
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.widget.bgClickable
import com.telvevel.base.ui.widget.click
import com.telvevel.base.ui.widget.image.ResImage
import kotlinx.coroutines.CoroutineScope

/**
 * enable defaults to arrow, so a row without an arrow takes no taps unless the caller sets enable
 * itself.
 */
@Composable
fun CommonItem(
    title: String,
    arrow: Boolean = true,
    enable: Boolean = arrow,
    onClick: suspend CoroutineScope.() -> Unit = {},
    content: (@Composable RowScope.() -> Unit)? = null
) {
    // Order matters: the 13dp and 3.5dp paddings sit outside the background, so stacked rows show
    // a 7dp gap, while the final padding insets the title 16dp and the arrow 10dp inside the
    // 50dp-tall card.
    val modifier = Modifier
        .padding(horizontal = 13.dp)
        .padding(vertical = 3.5.dp)
        .fillMaxWidth()
        .height(50.dp)
        .bgClickable(color = Color.White, shape = RoundedCornerShape(5.dp))
        .click(enable = enable, onClick = onClick)
        .padding(start = 16.dp, end = 10.dp)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            color = mainTextColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
        // The weighted spacer takes all leftover width, pushing content and the arrow to the right
        // edge.
        Spacer(modifier = Modifier.weight(1f))
        // Called with the row as receiver, so content may use RowScope modifiers such as weight; a
        // null content draws nothing.
        content?.invoke(this)
        if (arrow) {
            ResImage(
                Modifier
                    .padding(start = 14.dp)
                    .size(5.dp, 8.dp),
                R.drawable.ic_arrow_forward,
                tintColor = mainColor
            )
        } else {
            // Keeps the same width as the arrow so rows line up
            Spacer(modifier = Modifier
                .padding(start = 14.dp)
                .size(5.dp, 8.dp)
            )
        }
    }
}
