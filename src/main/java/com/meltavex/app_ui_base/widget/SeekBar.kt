/*
 * Draws a horizontal seek bar as a grey track, a filled segment and a round thumb, stacked over a
 * full-size drag surface. While no drag is active, the fill comes from progress divided by total.
 * During a drag, the fill follows the finger's x position, and the bar and thumb grow by an
 * animated scale. The drag handler reports a percent through onSeekChange: seeking is true on each
 * move, false at the end, and -1 is sent on cancel.
 */
package com.meltavex.app_ui_base.widget

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.consumeAllChanges
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.telvevel.base.ui.widget.BoxWithSize

/**
 * total为0时，progress也应该为0
 */
@Composable
fun SeekBar(
    modifier: Modifier = Modifier,
    bgColor: Color = Color(0xFF7F7F7F),
    lightColor: Color = Color.White,
    indicatorColor: Color = lightColor,
    progress: Number,
    total: Number = 1f,
    onSeekChange: (seeking: Boolean, percent: Float) -> Unit = { _, _ -> }
) {
    val defaultRadius = 5.dp
    // The inset is twice the thumb radius (10dp) on each side, so the thumb fits at either end of
    // the track.
    val padding = defaultRadius * 2
    val paddingPx = with(LocalDensity.current) {
        padding.toPx()
    }

    val maxScale = 2f
    BoxWithSize(modifier = modifier) { size ->

        var seeking by remember {
            mutableStateOf(false)
        }

        // Holds the finger x in pixels, kept within 0..widthPxSafe; it replaces progress while
        // seeking and is reported on drag end.
        var seekPx by remember {
            mutableStateOf(0f)
        }

        // The scale animates toward 2 while seeking, so the 3dp bar becomes 6dp and the 5dp thumb
        // radius becomes 10dp.
        val scaleState by animateFloatAsState(targetValue = if (seeking) maxScale else 1f)

        val height = 3.dp * scaleState

        val widthPx = size.width - paddingPx * 2  //减去左右边框，相当于往里收缩一圈
        // The fallback of 1 keeps every division by widthPxSafe finite when the box is narrower
        // than the two insets.
        val widthPxSafe = if (widthPx < 0) 1f else widthPx //避免负数
        val widthDp = with(LocalDensity.current) {
            widthPxSafe.toDp()
        }

        val seekPercent = if (seeking) {
            seekPx / widthPxSafe
        } else {
            val denominator = total.toFloat() //分母
            // With total 0, progress is divided by 1; for example, progress 0.4 gives 0.4, which
            // is then clamped.
            val denominatorSafe = if (denominator == 0f) 1f else denominator
            progress.toFloat() / denominatorSafe //使用safe分母避免除0异常
        }

        val seekPercentSafe = seekPercent.coerceIn(0f, 1f) //从分母得到的可能>1，强制过滤
        val defaultRadiusMax = defaultRadius * scaleState
        // At rest this is 10dp - 5dp = 5dp, so with a 200dp track at half progress, indicatorX =
        // 100 + 5 = 105dp.
        val coerceMin = padding - defaultRadiusMax
        val coerceMax = widthDp
        val indicatorX = (widthDp * seekPercentSafe + coerceMin).coerceIn(coerceMin, coerceMax)

        val modifierMiddle = Modifier
            .align(Alignment.CenterStart)
            .padding(horizontal = padding)
            .height(height)

        Spacer(modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                // Each move consumes the change, so parents do not also react to the drag.
                detectHorizontalDragGestures(
                    onDragStart = {
                        seeking = true
                    },
                    onDragEnd = {
                        onSeekChange.invoke(false, seekPx / widthPxSafe)
                        seeking = false
                    },
                    onDragCancel = {
                        onSeekChange.invoke(false, -1f)
                        seeking = false
                    },
                    onHorizontalDrag = { change, _ ->
                        change.consumeAllChanges()
                        seekPx = change.position.x.coerceIn(0f, widthPxSafe)
                        onSeekChange.invoke(true, (seekPx / widthPxSafe).coerceIn(0f, 1f)) //得到的percent可能>1，强制过滤
                    },
                )
            })

        // The track, the fill and the thumb are declared in this order, so each later Spacer
        // paints over the one before.
        Spacer(
            modifierMiddle
                .fillMaxWidth()
                .background(bgColor, RoundedCornerShape(height))
        )
        Spacer(
            modifierMiddle
                .width(indicatorX) //进度条长度
                .background(lightColor, RoundedCornerShape(height))
        )
        // The thumb's diameter is twice the scaled radius: 10dp at rest and 20dp while seeking.
        val indicatorSize = defaultRadius * scaleState
        Spacer(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = indicatorX)
                .size(indicatorSize * 2)
                .background(indicatorColor, CircleShape)
        )
    }
}
