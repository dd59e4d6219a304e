/*
 * Builds fixed-height list rows for settings-style screens in Jetpack Compose, plus a grey section
 * heading. BaseItem draws one white, rounded, clickable row with a bold one-line title, an
 * optional one-line hint under it, and caller-supplied leading and trailing slots. Every other row
 * function here delegates to BaseItem and fills the trailing slot with an arrow, a check mark, a
 * text or a switch. Each corner radius defaults to topStart, so passing only topStart rounds all
 * four corners alike. GroupTitle stands alone and does not use BaseItem.
 */
package com.meltavex.app_ui_base.ui.widget.item

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meltavex.app_ui_base.theme.mainColor
import com.meltavex.app_ui_base.theme.mainTextColor
import com.meltavex.app_ui_base.theme.secondTextColor
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.widget.bgClickable
import com.telvevel.base.ui.widget.click
import com.telvevel.base.ui.widget.SwitchButton
import com.telvevel.base.ui.widget.SwitchButtonColors
import com.telvevel.base.ui.widget.image.ResImage

/**
 * Lays out one row as leading slot, then the title and hint column, then trailing slot.
 * RoundedCornerShape takes its corners in the order topStart, topEnd, bottomEnd, bottomStart, so
 * bottomEnd is passed before bottomStart on purpose. The default radius here is 9dp, while every
 * wrapper below defaults to 3dp.
 */
@Composable
fun BaseItem(
    title: String,
    hint: String? = null,
    topStart: Dp = 9.dp,
    topEnd: Dp = topStart,
    bottomStart: Dp = topStart,
    bottomEnd: Dp = topStart,
    onClick: suspend () -> Unit = {},
    before: @Composable RowScope.() -> Unit = {},
    after: @Composable RowScope.() -> Unit = {},
) {
    // bgClickable and click come before padding, so the background and the tap area cover the
    // whole 50dp row and the padding only insets the content. Because the height is fixed, the
    // title and the hint are each held to one line.
    val modifier = Modifier
        .fillMaxWidth()
        .height(50.dp)
        .bgClickable(
            color = Color.White,
            shape = RoundedCornerShape(topStart, topEnd, bottomEnd, bottomStart)
        )
        .click { onClick() }
        .padding(start = 14.dp, end = 8.dp)
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        before()
        // weight(1f) gives the text column only the width left after the before and after slots
        // are measured. A long title therefore ellipsizes instead of pushing the trailing content
        // off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                title,
                fontSize = 13.sp,
                color = mainTextColor,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // With a null hint only the title is drawn, and the row's vertical centering places
            // that single line in the middle of the 50dp height.
            if (hint != null) {
                Text(
                    hint,
                    fontSize = 10.sp,
                    color = secondTextColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
        after()
    }
}

/**
 * Trailing slot shows the optional right text, then a 14dp gap, then a forward arrow tinted
 * mainColor. When right is null, the gap is left out as well, so the arrow sits alone at the end.
 */
@Composable
fun ItemWithArrow(
    title: String,
    hint: String? = null,
    right: String? = null,
    topStart: Dp = 3.dp,
    topEnd: Dp = topStart,
    bottomStart: Dp = topStart,
    bottomEnd: Dp = topStart,
    onClick: suspend () -> Unit = {},
) {
    BaseItem(title, hint, topStart, topEnd, bottomStart, bottomEnd, onClick, after = {
        if (right != null) {
            Text(
                text = right,
                fontSize = 12.sp,
                color = secondTextColor,
            )
            Spacer(Modifier.width(14.dp))
        }
        ResImage(
            Modifier.size(5.dp, 8.dp),
            res = R.drawable.ic_arrow_forward,
            tintColor = mainColor
        )
    })
}

/**
 * Wraps onClick so that a row with enable false ignores taps. The check icon takes priority, and
 * placeHolder appears only when the row is unchecked and disabled. For example, enable=false with
 * isCheck=true shows the check, while enable=true with isCheck=false shows nothing. Passing before
 * = {} is the same as BaseItem's default.
 */
@Composable
fun FolderItemWithCheckIcon(
    title: String,
    hint: String,
    enable: Boolean = true,
    isCheck: Boolean = false,
    topStart: Dp = 3.dp,
    topEnd: Dp = topStart,
    bottomStart: Dp = topStart,
    bottomEnd: Dp = topStart,
    placeHolder: @Composable RowScope.() -> Unit = {},
    onClick: suspend () -> Unit = {},
) {
    BaseItem(title, hint, topStart, topEnd, bottomStart, bottomEnd, onClick = {
        if (enable) {
            onClick()
        }
    }, before = {}, after = {
        if (isCheck) {
            ResImage(
                Modifier.size(23.dp),
                res = R.drawable.ic_checked,
                tintColor = mainColor
            )
        } else if (!enable) {
            placeHolder()
        }
    })
}

/**
 * Matches ItemWithArrow, except that the right text is drawn bold.
 */
@Composable
fun FolderItemWithArrow(
    title: String,
    hint: String? = null,
    right: String? = null,
    topStart: Dp = 3.dp,
    topEnd: Dp = topStart,
    bottomStart: Dp = topStart,
    bottomEnd: Dp = topStart,
    onClick: suspend () -> Unit = {},
) {
    BaseItem(title, hint, topStart, topEnd, bottomStart, bottomEnd, onClick, before = {}, after = {
        if (right != null) {
            Text(
                text = right,
                fontSize = 12.sp,
                color = secondTextColor,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.width(14.dp))
        }
        ResImage(
            Modifier.size(5.dp, 8.dp),
            res = R.drawable.ic_arrow_forward,
            tintColor = mainColor
        )
    })
}

/**
 * Uses the same enable gating and the same check, placeholder or nothing choice as
 * FolderItemWithCheckIcon.
 */
@Composable
fun ItemWithCheckIcon(
    title: String,
    hint: String,
    enable: Boolean = true,
    isCheck: Boolean = false,
    topStart: Dp = 3.dp,
    topEnd: Dp = topStart,
    bottomStart: Dp = topStart,
    bottomEnd: Dp = topStart,
    placeHolder: @Composable RowScope.() -> Unit = {},
    onClick: suspend () -> Unit = {},
) {
    BaseItem(title, hint, topStart, topEnd, bottomStart, bottomEnd, onClick = {
        if (enable) {
            onClick()
        }
    }, after = {
        if (isCheck) {
            ResImage(
                Modifier.size(23.dp),
                res = R.drawable.ic_checked,
                tintColor = mainColor
            )
        } else if (!enable) {
            placeHolder()
        }
    })
}

/**
 * The hint goes to the trailing slot, not to BaseItem's hint, so it appears as bold text on the
 * right rather than under the title. The trailing text has no line limit, so a long hint takes
 * width away from the title column.
 */
@Composable
fun ItemWithHint(
    title: String,
    hint: String,
    topStart: Dp = 3.dp,
    topEnd: Dp = topStart,
    bottomStart: Dp = topStart,
    bottomEnd: Dp = topStart,
    onClick: suspend () -> Unit = {},
) {
    BaseItem(
        title,
        topStart = topStart,
        topEnd = topEnd,
        bottomStart = bottomStart,
        bottomEnd = bottomEnd,
        onClick = onClick,
        after = {
            Text(
                text = hint,
                fontSize = 12.sp,
                color = secondTextColor,
                fontWeight = FontWeight.Bold
            )
        }
    )
}

/**
 * No onClick is passed, so tapping the row runs BaseItem's empty default. The value changes only
 * through SwitchButton's onValueChange, and the shown value comes from isCheck.
 */
@Composable
fun ItemWithSwitchButton(
    title: String,
    hint: String? = null,
    isCheck: Boolean = false,
    topStart: Dp = 3.dp,
    topEnd: Dp = topStart,
    bottomStart: Dp = topStart,
    bottomEnd: Dp = topStart,
    onValueChange: (Boolean) -> Unit
) {
    BaseItem(
        title = title,
        hint = hint,
        topStart = topStart,
        topEnd = topEnd,
        bottomStart = bottomStart,
        bottomEnd = bottomEnd,
        after = {
            val colors = SwitchButtonColors(
                mainColor,
                Color(0xFF959595),
                indicator = Color.White,
            )
            SwitchButton(
                width = 50.dp,
                height = 27.dp,
                value = isCheck,
                onValueChange = onValueChange,
                colors = colors
            )
        }
    )
}

/**
 * Full-width heading with no padding, in the same grey that ItemWithSwitchButton passes to
 * SwitchButtonColors.
 */
@Composable
fun GroupTitle(title: String) {
    Text(
        title,
        modifier = Modifier.fillMaxWidth(),
        color = Color(0xFF959595),
        fontSize = 14.sp
    )
}
