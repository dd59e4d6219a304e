/*
 * Draws a vertical scrollbar for a LazyList, either as a composable placed beside the list or as a
 * modifier that paints over it. Both paths pass a remembered two-float array to calculateOffset,
 * which estimates the whole list's height from the average size of the visible items and writes
 * the bar height and top offset in pixels. The composable measures its own height and hands it to
 * InnerBar, which renders a Box. The modifier uses the draw size instead. Because the array is
 * remembered, a call that returns early keeps the values from the previous call.
 */
package com.telvevel.base.ui.widget

import android.annotation.SuppressLint
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.Exception

@Composable
private fun InnerBar(
    outerBarSize: Int,
    state: LazyListState,
    color: Color = MaterialTheme.colors.primary,
    shape: Shape = RoundedCornerShape(2.dp)
) {
    // The same array is mutated in place, so writing to it does not notify Compose. Reading
    // state.layoutInfo inside calculateOffset is what makes this composable recompose as the list
    // scrolls.
    val barMetrics = remember { mutableStateOf(floatArrayOf(0f, 0f)) }
    calculateOffset(barMetrics.value, outerBarSize, state)
    // Metrics start at zero, so nothing is drawn until a positive height has been written; an
    // offset of zero (the top of the list) is drawn.
    if (barMetrics.value[0] <= 0 || barMetrics.value[1] < 0) {
        return
    }
    // calculateOffset works in pixels, so both values are converted to dp for the offset and
    // height modifiers.
    val barHeight = with(LocalDensity.current) { barMetrics.value[0].toDp() }
    val barOffset = with(LocalDensity.current) { barMetrics.value[1].toDp() }
    Box(
        Modifier
            .offset(0.dp, barOffset)
            .fillMaxWidth()
            .height(barHeight)
            .background(color, shape),
    )
}

@Composable
fun VerticalScrollBar(
    modifier: Modifier,
    state: LazyListState,
    innerColor: Color = MaterialTheme.colors.primary,
    shape: Shape = RoundedCornerShape(2.dp),
    autoHide: Boolean = false
) {
    var visible = true
    if (autoHide) {
        // The alpha animates to 1 over 150 ms when scrolling starts and back to 0 over 500 ms when
        // it stops. It is never applied to drawing. It only keeps the bar present until the fade
        // ends, after which the bar vanishes at once.
        val alpha = animateFloatAsState(
            if (state.isScrollInProgress) 1f else 0f,
            tween(if (state.isScrollInProgress) 150 else 500)
        )
        if (!state.isScrollInProgress && !(alpha.value > 0)) {
            visible = false
        }
    }
    if (!visible) {
        return
    }
    val outerBarSize = remember { mutableStateOf(0) }
    // On the first composition outerBarSize is 0, so calculateOffset returns early and nothing is
    // drawn until the measured height arrives.
    Box(modifier.onSizeChanged { outerBarSize.value = it.height }, propagateMinConstraints = false) {
        InnerBar(outerBarSize.value, state, innerColor, shape)
    }
}

// Computes the bar height (barMetrics[0]) and its top offset (barMetrics[1]) for a container of containerHeight
internal fun calculateOffset(barMetrics: FloatArray, containerHeight: Int, state: LazyListState) {
    // Index 0 holds the height and index 1 holds the offset.
    if (barMetrics.size < 2) {
        throw Exception("input size must be more than 2")
    }
    val max = containerHeight.toFloat()
    if (max <= 0) {
        return
    }
    // Any exception raised while reading layout info or computing the values is swallowed, leaving
    // barMetrics as it was.
    try {
        val visibleItemsInfo = state.layoutInfo.visibleItemsInfo
        val totalItemsCount = state.layoutInfo.totalItemsCount
        if (visibleItemsInfo.isNotEmpty()) {
            val firstItem = visibleItemsInfo.firstOrNull() ?: return
            var size = 0
            for (item in visibleItemsInfo) {
                size += item.size
            }
            // When the visible items fill the container exactly, barMetrics keeps the values from the
            // previous call.
            if (size == containerHeight) {
                return
            }
            // Worked example: 5 visible items totalling 500 px give an average of 100. With 50
            // items, the estimated list height is 5000. In a 1000 px container the bar height is
            // 1000 / 5000 * 1000 = 200.
            val itemAverageSize = (size * 1f) / visibleItemsInfo.size
            val allListHeight = totalItemsCount * itemAverageSize
            if (allListHeight <= 0) {
                return
            }
            val barHeight = max / allListHeight * max
            // firstItem.offset is negative when the first item is partly scrolled off. For index
            // 10 at offset -30, startOffset is 1030. The barOffset is then 1030 / 4000 * 800 =
            // 206.
            val startOffset = firstItem.index * itemAverageSize - firstItem.offset
            val barTravel = (max - barHeight)
            val scrollRange = (allListHeight - max)
            val barOffset = startOffset / scrollRange * barTravel
            // If the list height equals the container at the top, the offset is 0 / 0, which is
            // NaN; barMetrics is then left unchanged.
            if (!barOffset.isNaN() && !barHeight.isNaN()) {
                barMetrics[0] = barHeight
                barMetrics[1] = barOffset
            }
        }
    } catch (_: Exception) {
    }
}


@SuppressLint("UnnecessaryComposedModifier")
@Composable
fun Modifier.vScrollbar(
    state: LazyListState,
    width: Dp = 4.dp,
    color: Color = MaterialTheme.colors.primary,
    autoHide: Boolean = false,
    align: Alignment.Horizontal = Alignment.End,
    padding: Dp = 4.dp
): Modifier = composed {
    // Here the animated alpha is the drawing alpha, and it fades out over 700 ms.
    val alpha = if (autoHide) {
        animateFloatAsState(
            if (state.isScrollInProgress) 1f else 0f,
            tween(if (state.isScrollInProgress) 150 else 700)
        ).value
    } else {
        1f
    }
    // A radius of half the width gives the bar fully rounded ends.
    val cornerRadius = with(LocalDensity.current) { (width / 2).toPx() }
    val barMetrics = remember { mutableStateOf(floatArrayOf(0f, 0f)) }
    drawWithContent {
        drawContent()
        // This runs on every draw pass, using the drawn content's height as the container.
        calculateOffset(barMetrics.value, size.height.toInt(), state)
        if (barMetrics.value[0] <= 0 || barMetrics.value[1] < 0) {
            return@drawWithContent
        }
        // When autoHide is false, show is always true.
        val show = state.isScrollInProgress || alpha > 0 || !autoHide
        val height = barMetrics.value[0]
        val offset = barMetrics.value[1]
        if (show) {
            val pd = padding.toPx()
            // Any alignment other than Start puts the bar at the right edge, inset by the width
            // and the padding. For example, with 8 px width and 8 px padding on a 300 px wide
            // list, x is 284.
            val topLeft = Offset(
                if (align != Alignment.Start) size.width - width.toPx() - pd
                else pd,
                offset
            )
            val size = Size(width.toPx(), height)
            val radius = CornerRadius(cornerRadius, cornerRadius)
            drawRoundRect(color, topLeft, size, radius, alpha = alpha)
        }
    }
}
