/*
 * Draws a small feedback entry: an icon and a short label in a row pinned to the bottom center of
 * the enclosing Box. Tapping it opens the feedback page with the login flag set to false. The
 * navigation controller is captured while composing and used later by the tap.
 */
package com.meltavex.nas.server.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.accompanist.insets.navigationBarsPadding
import com.meltavex.app_ui_base.theme.mainColor
import com.meltavex.app_ui_base.ui.ApplicationScreen
import com.meltavex.app_ui_base.util.getNavController
import com.meltavex.app_ui_base.util.navigateTo
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.widget.click
import com.telvevel.base.ui.widget.image.ResImage

/**
 * Needs a BoxScope receiver because it aligns itself to the bottom center of the enclosing Box.
 */
@Composable
fun BoxScope.FeedBackButton() {
    // Read during composition; the click handler runs outside of it
    val controller = getNavController()
    // Modifier order matters here. click comes before the insets padding and the 10dp padding, so
    // the tappable area also covers the navigation bar insets and that 10dp margin.
    Row(
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .click(ripple = false) {
                // With no controller available, the tap does nothing.
                navigateTo(
                    controller,
                    ApplicationScreen.PAGE_FEED_BACK.info,
                    param = mapOf("login" to false),
                )
            }
            .navigationBarsPadding(start = true, end = true, bottom = true)
            .padding(10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the height is fixed at 15dp; the row centers the icon vertically beside the label.
        ResImage(
            modifier = Modifier.height(15.dp),
            res = R.drawable.ic_feedback
        )
        // Leaves a 5dp gap between the icon and the label.
        Spacer(Modifier.width(5.dp))
        Text(
            text = "吐个槽",
            color = mainColor,
            fontSize = 12.sp,
        )
    }
}
