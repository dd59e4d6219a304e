/*
 * Draws a welcome screen as one top-aligned column of two headings, an illustration and a caption,
 * and fades the whole column in or out when the visible flag changes. On screens at most 360dp
 * wide, text sizes and most gaps shrink by a factor of 0.8, and each size change is animated
 * rather than applied at once.
 */
package com.meltavex.app_ui_base.ui.welcome

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltavex.app_ui_base.theme.mainColor
import com.meltavex.app_ui_base.widget.CommonPreView
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.widget.image.ResImage

@Composable
fun PreviewStartPage() {
    // Renders StartPage with visible set to true, so it starts fully opaque, because
    // animateFloatAsState begins at its first target.
    CommonPreView(true) {
        StartPage(visible = true)
    }
}

@Composable
fun StartPage(visible: Boolean) {
    val configuration = LocalConfiguration.current
    // Narrow screens get scaled-down text and spacing
    val isSmallScreen = configuration.screenWidthDp <= 360
    // For example, a 360dp-wide screen gives cf 0.8, so the heading is 32sp and the first gap is
    // 8dp. At 361dp, everything keeps its full size.
    val cf = if (isSmallScreen) 0.8f else 1f
    val displayImageScale = animateFloatAsState(targetValue = 1.0f)
    // Alpha only hides the column: it stays laid out and keeps its space while faded out.
    val alpha = animateFloatAsState(targetValue = if (visible) 1.0f else 0.0f)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .alpha(alpha = alpha.value),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(90.dp))
        Text(
            text = "欢迎使用闲云",
            modifier = Modifier,
            color = mainColor,
            fontSize = animateFloatAsState(targetValue = 40f * cf).value.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(10.dp * cf))
        Text(
            text = "信息本地存储\n私密安全免费",
            modifier = Modifier,
            color = Color(0xFF5C5C5C),
            fontSize = animateFloatAsState(targetValue = 30f * cf).value.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(62.dp * cf))
        ResImage(
            res = R.drawable.pic_introduce,
            modifier = Modifier
                .padding(horizontal = 48.dp * cf)
                .fillMaxWidth()
                .aspectRatio(1.83f)
                .scale(displayImageScale.value),
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.height(22.dp * cf))
        Text(
            text = "照片、视频、各种文件，统统可以存",
            modifier = Modifier,
            color = Color(0xFFA4A4A4),
            fontSize = animateFloatAsState(targetValue = 12f).value.sp,
            fontWeight = FontWeight.Bold
        )
        // As the column's only weighted child, this spacer takes all of the remaining height
        // whatever its weight value is.
        Spacer(modifier = Modifier.weight(257f))
    }
}
