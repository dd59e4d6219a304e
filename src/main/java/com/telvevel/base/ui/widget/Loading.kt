/*
 * Draws a loading spinner: a translucent rounded square centered in the available area, holding
 * eight rounded bars in a ring, with one bar dimmed at a time. The dimmed bar moves around the
 * ring on an 800 ms cycle that repeats forever. Every dimension comes from the shorter side of the
 * size that BoxWithSize passes in, scaled and clamped to fixed dp ranges. A preview shows the
 * spinner at 100dp on a gray background.
 */
package com.telvevel.base.ui.widget

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateValue
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.rotate
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlin.math.min

@Composable
fun Loading(
    modifier: Modifier = Modifier,
    bgColor: Color = Color.Black.copy(alpha = .5f),
    color: Color = Color.White,
) {
    BoxWithSize(modifier) { size ->
        val density = LocalDensity.current

        // The shorter side of the measured size, converted from pixels to dp; it is the side of
        // the square that is drawn, and every bar and corner size scales from it.
        val maxSize = with(density) {
            min(size.height, size.width).toDp()
        }

        // For a 100dp square: the corner radius of 33.3dp clamps to 15dp, the bar width of 5dp
        // clamps to 4dp, the bar height of 16.7dp stays as it is, and so does the margin of
        // 12.5dp.
        val cornerSize = (maxSize / 3).coerceIn(5.dp, 15.dp)

        val loadingWidthSize = with(density) { (maxSize / 20).coerceIn(1.dp, 4.dp).toPx() }

        val loadingHeightSize = with(density) { (maxSize / 6).coerceIn(2.dp, 30.dp).toPx() }

        val loadMargin = with(density) { (maxSize / 8).coerceIn(2.dp, 30.dp).toPx() }

        val loadingSize = Size(loadingWidthSize, loadingHeightSize)

        // Each bar sits straight above the center of the square canvas, loadMargin clear of it, so
        // rotating it about the center puts the bars in a ring around an empty middle.
        val loadingOffset = Offset(
            (min(size.height, size.width) - loadingWidthSize) / 2,
            min(size.height, size.width) / 2 - loadingHeightSize - loadMargin,
        )

        val maxCount = 8

        // With eight bars, neighbouring bars sit 45 degrees apart.
        val degree = 360f / maxCount

        // The dimmed bar keeps the bar color's hue at 10% alpha.
        val darkColor = color.copy(alpha = .1f)

        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(maxSize)
                .background(bgColor, RoundedCornerShape(cornerSize)),
        ) {
            // Counts as an Int from 0 up to maxCount linearly over 800 ms, then restarts. Bar
            // indices only run from 0 to 7, so while the value is 8 no bar is dimmed.
            val loopValue by rememberInfiniteTransition().animateValue(
                initialValue = 0,
                targetValue = maxCount,
                typeConverter = Int.VectorConverter,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 800, easing = LinearEasing),
                ),
            )

            Canvas(
                modifier = Modifier.matchParentSize()
            ) {
                // Draw the bars rotated around the center, dimming the one at the current step
                drawContext.canvas.apply {
                    repeat(maxCount) {
                        // Each rotation is wrapped in save and restore so that every bar turns by
                        // its own index times 45 degrees from the unrotated canvas, instead of the
                        // rotations adding up.
                        save()
                        rotate(it * degree, center.x, center.y)
                        drawRoundRect(
                            color = if (it == loopValue) darkColor else color,
                            topLeft = loadingOffset,
                            size = loadingSize,
                            cornerRadius = CornerRadius(loadingWidthSize, loadingWidthSize)
                        )
                        restore()
                    }
                }
            }
        }
    }
}

@Composable
fun LoadingWidgetPreview() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Gray),
    ) {
        // Shows the spinner in a 100dp square, so the sizes work out as in the 100dp example
        // above.
        Loading(
            modifier = Modifier
                .align(Alignment.Center)
                .size(100.dp),
        )
    }
}
