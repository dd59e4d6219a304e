/*
 * Runs a three-step welcome flow in Compose, where a remembered integer pageStep picks the visible
 * page, the bottom button's label and whether a close button shows at the top. The bottom button
 * moves pageStep from 0 to 1 to 2. On step 2, the bottom button leaves the flow, as the close
 * button does on any step. Leaving pops the back stack when nextScreen is null, otherwise it
 * navigates to nextScreen with dropBefore set. On screens 360 dp wide or less, sizes and font
 * sizes are scaled by 0.8.
 */
package com.meltavex.app_ui_base.ui.welcome

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.insets.statusBarsPadding
import com.meltavex.app_ui_base.R
import com.meltavex.app_ui_base.theme.mainColor
import com.meltavex.app_ui_base.ui.widget.TOP_BAR_HEIGHT
import com.meltavex.app_ui_base.util.BaseScreen
import com.meltavex.app_ui_base.util.getNavController
import com.meltavex.app_ui_base.util.navigateTo
import com.meltavex.app_ui_base.widget.CommonPreView
import com.telvevel.base.ui.widget.CommonButton
import com.telvevel.base.ui.widget.TextButton

/**
 * Multiplies dp sizes on small screens, so a 42 dp button becomes 33.6 dp.
 */
const val dpSmallScale = 0.8f
/**
 * Multiplies sp font sizes on small screens, so 17 sp text becomes 13.6 sp.
 */
const val spSmallScale = 0.8f

@Composable
fun PreviewWelcomeScreen() = CommonPreView(true) {
    // Uses the default arguments, so nextScreen is null and leaving pops the back stack.
    WelcomeScreen()
}

@Composable
fun WelcomeScreen(
    @DrawableRes launcherIcon: Int = R.drawable.base_ic_meltavex,
    nextScreen: BaseScreen? = null,
    endText: String? = null,
) {
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp
    // Narrow screens get everything scaled down
    val isSmallScreen = screenWidthDp <= 360
    // Integer division: 700 / 360 gives 1, which counts as short, while 800 / 360 gives 2, which
    // does not.
    val isShortScreen = configuration.screenHeightDp / screenWidthDp < 2
    val dpScale = if (isSmallScreen) dpSmallScale else 1f
    val spScale = if (isSmallScreen) spSmallScale else 1f
    val navController = getNavController()
    // Holds 0, 1 or 2 and only ever goes up, through the bottom button.
    var pageStep by remember {
        mutableStateOf(0)
    }
    Box(
        Modifier.fillMaxSize()
    ) {
        // The close button stays hidden on the start page and fades in over 500 ms from step 1 on.
        AnimatedVisibility(
            visible = pageStep != 0,
            enter = fadeIn(tween(500)),
            exit = fadeOut(tween(500)),
        ) {
            TextButton(
                modifier = Modifier
                    .statusBarsPadding()
                    .padding(horizontal = (15 * dpScale).dp)
                    .height(TOP_BAR_HEIGHT * dpScale),
                onClick = {
                    if (nextScreen == null) {
                        // When navController is null, this does nothing.
                        navController?.popBackStack()
                    } else {
                        navigateTo(navController, nextScreen, dropBefore = true)
                    }
                },
                content = "关闭",
                fontSize = (18 * spScale).sp
            )
        }
        // Bottom padding is 90 dp, or 40 dp on short screens, scaled again on small screens: for
        // example, 90 × 0.8 gives 72 dp.
        CommonButton(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = ((if (isShortScreen) 40 else 90) * dpScale).dp)
                .padding(horizontal = (48 * dpScale).dp)
                .fillMaxWidth()
                .height((42 * dpScale).dp),
            onClick = {
                if (pageStep == 2) {
                    // Leaves the same way as the close button.
                    if (nextScreen == null) {
                        navController?.popBackStack()
                    } else {
                        navigateTo(navController, nextScreen, dropBefore = true)
                    }
                } else {
                    pageStep += 1
                }
            },
            content = {
                arrayOf("开始", "下一步", endText).forEachIndexed { index, text ->
                    text?.let {
                        // All labels sit centred on top of each other. Each one scales to 1 when
                        // its index equals pageStep and to 0 otherwise, so only the current one
                        // shows. A null endText leaves step 2 without a label.
                        val alpha by animateFloatAsState(if (pageStep == index) 1f else 0f)
                        Text(
                            text = text,
                            modifier = Modifier
                                .scale(alpha)
                                .align(Alignment.Center),
                            color = Color.White,
                            fontSize = (17 * spScale).sp
                        )
                    }
                }
            },
            bgColor = mainColor
        )
        // The pages are drawn after the buttons, so the Box layers them above the buttons. Each
        // page is told whether it is the current step.
        StartPage(pageStep == 0)
        Step1Page(launcherIcon, pageStep == 1)
        Step2Page(pageStep == 2)
    }
}
