/*
 * Keeps a focused child of a vertically scrolling container in view while the soft keyboard is
 * shown. Layout callbacks store the child's rectangle within its parent and the parent's size, and
 * focus changes toggle a flag. On a later composition, when the child is focused, the keyboard
 * height is non-zero and the latest scroll interaction is not a drag start, a target offset is
 * computed and animated to.
 */
package com.telvevel.base.ui.widget.textfield

import android.annotation.SuppressLint
import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.telvevel.base.util.KeyboardHelper

@SuppressLint("UnnecessaryComposedModifier")
fun Modifier.autoVerticalScrollWithFocus(
    scrollState: ScrollState,
): Modifier = composed {
    // Holds the latest interaction, starting at null, so a drag that has just begun blocks
    // auto-scrolling.
    val interaction by scrollState.interactionSource.interactions.collectAsState(null)
    val currentRect = remember { mutableStateOf<Rect?>(null) }
    val parentRect = remember { mutableStateOf<Size?>(null) }
    var isFocus by remember { mutableStateOf(false) }
    // Extra margin in pixels left below the child when scrolling down.
    val base = with(LocalDensity.current) { 80.dp.toPx() }
    val kbHeight = KeyboardHelper.kbHeight
    if (isFocus && kbHeight.value != 0
        && interaction !is DragInteraction.Start
    ) {
        parentRect.value?.let { parentRect ->
            currentRect.value?.apply {
                // Example: parent height 500, scroll 0, child bottom 600 gives 600 - 500 + base;
                // scroll 300 with child top 200 scrolls back to 200.
                val offset = when {
                    (parentRect.height + scrollState.value
                        .toFloat()).toInt() < bottom -> {
                        bottom - parentRect.height + base
                    }
                    scrollState.value.toFloat() > top -> {
                        top
                    }
                    else -> null
                }
                if (offset != null) {
                    // Keyed on the whole-pixel target, so the animation restarts only when the
                    // target changes.
                    LaunchedEffect(offset.toInt()) {
                        scrollState.animateScrollTo(
                            offset.toInt(),
                            TweenSpec(durationMillis = 200)
                        )
                    }
                }
            }
        }
    }
    this
        .onGloballyPositioned {
            // The parent's origin in this node's coordinates is the child's position negated;
            // flipping y gives the child's top within the parent.
            val parent = it.parentLayoutCoordinates ?: return@onGloballyPositioned
            // 本地偏移
            val offset = it.localPositionOf(parent, Offset.Zero).let { offset ->
                Offset(offset.x, -offset.y)
            }
            currentRect.value = Rect(offset, Size(it.size.width.toFloat(), it.size.height.toFloat()))
            // Stays null when the parent has no parent of its own.
            parentRect.value = parent.parentCoordinates?.let { coordinates ->
                parent.localBoundingBoxOf(coordinates)?.size
            }

        }
        .onFocusChanged { isFocus = it.isFocused }
}
