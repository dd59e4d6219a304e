/*
 * A Compose toggle switch whose round indicator slides along a pill-shaped track in response to
 * taps, horizontal drags or a new value argument. All sizes are turned into pixels first. The
 * indicator's left-edge offset is remembered state that drags write directly and animations write
 * frame by frame. animTarget holds NaN when no animation is pending. The when block in the body
 * runs on every recomposition to match drag state, the value parameter and the resting position,
 * and it either starts an animation or reports a new value through onValueChange.
 */
package com.telvevel.base.ui.widget

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animate
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.min
import kotlinx.coroutines.launch

/**
 * Shows a 50 by 27 dp switch centred in a white strip 100 dp high, using the default value and the
 * empty callback.
 */
@Composable
fun PreviewSwitchButton() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(100.dp)
            .background(color = Color.White),
        contentAlignment = Alignment.Center,
    ) {
        SwitchButton(
            width = 50.dp,
            height = 27.dp,
        )
    }
}

@Composable
fun SwitchButton(
    width: Dp,
    height: Dp,
    enabled: Boolean = true,
    value: Boolean = false,
    onValueChange: (Boolean) -> Unit = {},
    colors: SwitchButtonColors = SwitchButtonColors(),
    indicatorPadding: Dp = 4.dp,
    animDuration: Int = 300,
) {

    val density = LocalDensity.current
    val widthPx = with(density) { width.toPx() }
    val heightPx = with(density) { height.toPx() }
    val indicatorPaddingPx = with(density) { indicatorPadding.toPx() }
    // The indicator is a circle whose diameter is the shorter side minus padding on both sides, so
    // a 50 by 27 dp switch with 4 dp padding gets a 19 dp circle.
    val indicatorSizePx = min(widthPx, heightPx) - indicatorPaddingPx * 2
    val indicatorSizeDp = with(density) { indicatorSizePx.toDp() }
    val indicatorOffsetMin = indicatorPaddingPx
    // Offsets are left edges in pixels: with the sizes above, the off position is 4 dp and the on
    // position is 50 - 19 - 4 = 27 dp.
    val indicatorOffsetMax = widthPx - indicatorSizePx - indicatorPaddingPx

    val openColor = if (enabled) colors.open else colors.disable
    val indicatorColor = colors.indicator

    var isDrag by remember {
        mutableStateOf(false)
    }
    // The starting position comes from value only on first composition, because remember has no
    // keys; later changes to value reach the indicator through animTarget instead.
    var indicatorOffsetX by remember {
        mutableStateOf(
            if (value) {
                indicatorOffsetMax
            } else {
                indicatorOffsetMin
            },
        )
    }
    // Clamping keeps a drag past either end of the track from moving the indicator outside it.
    val indicatorOffsetXSafe = indicatorOffsetX.coerceIn(indicatorOffsetMin, indicatorOffsetMax)
    var animTarget by remember {
        mutableStateOf(Float.NaN)
    }
    val hasAnimation = !animTarget.isNaN()
    // During an animation, the track colour follows the target end, so the colour starts changing
    // when the slide begins rather than when it finishes.
    val atChecked = if (animTarget.isNaN()) {
        indicatorOffsetXSafe == indicatorOffsetMax
    } else {
        animTarget == indicatorOffsetMax
    }
    val bgColor by animateColorAsState(
        if (!atChecked) {
            colors.close
        } else {
            openColor
        },
    )
    val coroutineScope = rememberCoroutineScope()
    // Shared by taps and by snapping after a drag: it tells the caller first, then aims the
    // animation at the matching end.
    val valueChange: (Boolean) -> Unit = { value: Boolean ->
        onValueChange(value)
        animTarget = if (value) indicatorOffsetMax else indicatorOffsetMin
    }
    Box(
        modifier = Modifier.size(
            width = width,
            height = height,
        ),
    ) {
        // Only the first matching branch runs, so a drag stops any animation, a mismatch with
        // value retargets the animation, and snapping happens only once nothing is moving; the
        // state writes in these branches cause another recomposition.
        when {
            isDrag -> animTarget = Float.NaN
            atChecked != value -> animTarget = if (value) {
                indicatorOffsetMax
            } else {
                indicatorOffsetMin
            }

            hasAnimation -> {
                // Because the effect is keyed on the target, a new target cancels the running
                // slide and restarts it from the current offset; the duration scales with the
                // distance left, so a slide halfway done with 300 ms takes 150 ms.
                LaunchedEffect(animTarget) {
                    animate(
                        initialValue = indicatorOffsetXSafe,
                        targetValue = animTarget,
                        animationSpec = TweenSpec(
                            durationMillis = (
                                abs(indicatorOffsetXSafe - animTarget) /
                                    (indicatorOffsetMax - indicatorOffsetMin) * animDuration
                                ).toInt(),
                            easing = LinearEasing,
                        ),
                    ) { value: Float, _: Float ->
                        indicatorOffsetX = value
                    }
                    animTarget = Float.NaN
                }
            }

            else -> {
                // An offset between the two ends means a drag has just been released, so it is
                // moved toward one of the ends.
                val end = indicatorOffsetXSafe == indicatorOffsetMin || indicatorOffsetXSafe == indicatorOffsetMax
                val target = if (!end) {
                    // Half the span between the ends is compared directly with the offset.
                    val half = (indicatorOffsetMax - indicatorOffsetMin) / 2
                    if (indicatorOffsetXSafe < half) {
                        indicatorOffsetMin
                    } else {
                        indicatorOffsetMax
                    }
                } else {
                    indicatorOffsetXSafe
                }
                if (!end) {
                    animTarget = target
                }
                val checked = target == indicatorOffsetMax
                // Keying the effect on checked makes the report fire once for each new resting
                // state rather than on every recomposition.
                if (checked != value) {
                    LaunchedEffect(checked) {
                        valueChange(checked)
                    }
                }
            }
        }

        Spacer(
            modifier = Modifier
                .size(
                    width = width,
                    height = height,
                )
                .background(
                    color = bgColor,
                    shape = RoundedCornerShape(100),
                ),
        )

        // The offset lambda reads the clamped position in the layout phase.
        Spacer(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .offset {
                    IntOffset(indicatorOffsetXSafe.toInt(), 0)
                }
                .size(
                    indicatorSizeDp,
                )
                .background(color = indicatorColor, shape = CircleShape),
        )
        // A transparent layer over the whole switch takes all drag and tap input.
        Spacer(
            modifier = Modifier
                .size(width = width, height = height)
                .pointerInput(Unit) {
                    // When disabled, the gesture block ends at once; with Unit as the key, it is
                    // not restarted if enabled changes later.
                    if (!enabled) {
                        return@pointerInput
                    }
                    // A drag start puts the indicator's left edge under the touch point and clears
                    // any pending animation.
                    detectHorizontalDragGestures(
                        onDragStart = {
                            animTarget = Float.NaN
                            isDrag = true
                            indicatorOffsetX = it.x
                        },
                        onDragEnd = {
                            isDrag = false
                        },
                        onDragCancel = {
                            isDrag = false
                        },
                        onHorizontalDrag = { _, dragAmount ->
                            indicatorOffsetX += dragAmount
                        },
                    )
                }
                .click(enabled, false) {
                    coroutineScope.launch {
                        // A tap asks for the opposite of the current value argument.
                        valueChange(!value)
                    }
                },
        )
    }
}
