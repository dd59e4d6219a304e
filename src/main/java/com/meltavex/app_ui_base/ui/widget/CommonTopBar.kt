/*
 * Draws a fixed-height top bar with a centered title, a back control at its start and an optional
 * thin line below it. The bar's box is padded by the status bar inset, so its content sits below
 * the system bar. Two parameters choose the control: with no back text, backButtonStyle picks a
 * back or close button, and both trigger the activity's back press. With back text, a text button
 * pops the navigation back stack instead. A preview composable shows the bar inside the theme on a
 * full-screen background.
 */
package com.meltavex.app_ui_base.ui.widget

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import com.meltavex.app_ui_base.theme.MainTheme
import com.meltavex.app_ui_base.theme.backgroundColor
import com.meltavex.app_ui_base.theme.mainTextColor
import com.meltavex.app_ui_base.util.getNavController
import com.telvevel.base.ui.widget.TextButton

/**
 * 居中标题的顶部通用布局
 * @param backButtonText 为空时，返回按钮为通用返回按钮，不为空时，返回按钮为TextButton
 * 需要处理statusBar的padding
 */
@Composable
fun CommonTopBar(
    title: String = "",
    backButtonText: String? = null,
    divider: Boolean = false,
    backButtonStyle: Int = 0,
) {
    val context = LocalContext.current
    // If the context is not an Activity, activity is null and clicks on the back or close button
    // do nothing.
    val activity = context as? Activity

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .composed {
                    // composed is needed because rememberInsetsPaddingValues is a composable read
                    // of LocalWindowInsets; the padding comes before height, so the total height
                    // is the status bar inset plus TOP_BAR_HEIGHT.
                    padding(
                        rememberInsetsPaddingValues(
                            LocalWindowInsets.current.statusBars,
                            applyTop = true
                        )
                    )
                }
                .fillMaxWidth()
                .height(TOP_BAR_HEIGHT)
        ) {
            //返回按钮
            if (backButtonText == null) {
                // Style 0 gives the back button; any other value, such as 1, gives the close
                // button.
                if (backButtonStyle == 0) {
                    CommonBackButton(click = { activity?.onBackPressed() })
                } else {
                    CommonCloseButton(click = { activity?.onBackPressed() })
                }
            } else {
                // This branch goes through the navigation controller, not the activity; if
                // getNavController returns null, the click is ignored.
                val navController = getNavController()
                TextButton(
                    modifier = Modifier
                        .padding(horizontal = 15.dp)
                        .height(TOP_BAR_HEIGHT),

                    onClick = { navController?.popBackStack() },
                    content = backButtonText,
                    textColor = mainTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal
                )
            }
            //顶部标题
            Text(
                text = title,
                modifier = Modifier.align(Alignment.Center),
                color = mainTextColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }

        //分割线
        if (divider) {
            // A 1 dp strip of translucent black, drawn only when divider is true, under the padded
            // bar.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color(0x40000000))
            )
        }
    }
}


@Composable
fun PreviewTopBar() {
    MainTheme {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor)
        ) {
            // With no back text and the default style 0, the preview shows the plain back button,
            // the title and the divider.
            CommonTopBar(title = "通用", divider = true)
        }
    }
}
