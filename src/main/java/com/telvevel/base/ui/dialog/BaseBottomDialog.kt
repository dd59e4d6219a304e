/*
 * Renders a bottom sheet that slides between an open anchor at offset 0 and a closed anchor at the
 * measured content height, over a black scrim whose alpha follows the slide. show() and dismiss()
 * flip swipeTarget (show also sets _dialogFlag), and DialogInCompose reacts by animating the
 * SwipeableState toward that target. Once the state settles closed, whether from dismiss() or from
 * a user drag recorded in userDragFlag, it clears _dialogFlag and calls onDismissWithContinuation,
 * which stops rendering. The height measured after layout feeds both the anchors and the scrim
 * alpha.
 */
package com.telvevel.base.ui.dialog

import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.SwipeableState
import androidx.compose.material.rememberSwipeableState
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.google.accompanist.insets.ProvideWindowInsets
import com.google.accompanist.insets.navigationBarsPadding
import com.telvevel.base.ui.widget.click
import com.telvevel.base.util.KeyboardHelper

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 底部弹框基类
 */
@OptIn(ExperimentalMaterialApi::class)
abstract class BaseBottomDialog<T>(
    internal val defaultSwipe: Boolean = true,
    dismissOnClickOutside: Boolean = false,
    cancelable: Boolean = false
) :
    CoreDialog<T>(cancelable, dismissOnClickOutside) {

    /**
     * Built during composition once the height is known and null until then; applied to the sheet
     * itself when defaultSwipe is true, otherwise exposed through transSwipeModifier.
     */
    internal var swipeModifier: Modifier? = null
    /**
     * Desired sheet position, where true means open; written by show() and dismiss() and read by
     * DialogInCompose to drive the animation.
     */
    private val swipeTarget = MutableStateFlow(false)

    /**
     * Measured sheet height in pixels; 0 means not yet measured, which keeps the sheet invisible
     * and leaves swipeModifier unbuilt.
     */
    internal val contentSize = MutableStateFlow(0)
    /**
     * Set by the swipe threshold lambda, so a sheet that ends up closed after a drag can be told
     * apart from one closed by dismiss().
     */
    private val userDragFlag = MutableStateFlow(false)
    internal val animDuration = 300

    open val contentBgColor: Color = Color.White
    open val contentBgShape: Shape = RoundedCornerShape(28.dp, 28.dp, 0.dp, 0.dp)

    @Composable
    abstract fun BoxScope.DialogContent()

    @Composable
    override fun DialogInCompose() {
        if (!_dialogFlag.collectAsState().value) return
        val swipeableState = rememberSwipeableState(false)
        val target = swipeTarget.collectAsState()
        val userDrag = userDragFlag.collectAsState()
        // A finished user drag is checked before the target mismatch because swipeTarget is still
        // true after a drag closes the sheet, and the second branch would otherwise animate it
        // back open.
        when {
            userDrag.value && !swipeableState.currentValue -> {
                LaunchedEffect(Unit) {
                    _dialogFlag.value = false
                    onDismissWithContinuation()
                    userDragFlag.value = false
                }
                return
            }
            target.value != swipeableState.currentValue ->
                LaunchedEffect(key1 = target.value) {
                    swipeableState.animateTo(target.value, tween(animDuration))
                }
            // Reached when target and current state are both false, meaning dismiss() has finished
            // animating closed; rendering stops and the flag is cleared.
            !swipeableState.currentValue -> {
                LaunchedEffect(Unit) {
                    _dialogFlag.value = false
                    onDismissWithContinuation()
                }
                return
            }
        }

        ProvideWindowInsets {
            val offset = swipeableState.offset
            val contentHeight = contentSize.collectAsState()
            // Scrim alpha goes from 0.5 fully open to 0 closed; for example, height 600 and offset
            // 300 give 0.5 × (1 − 0.5) = 0.25, and the zero-height case avoids dividing by zero.
            val alpha = when {
                contentHeight.value == 0 -> 0f
                swipeableState.targetValue || swipeableState.currentValue -> (0.5f * (1 - offset.value / contentHeight.value))
                else -> 0f
            }.coerceIn(0f, 1f)

            Box(
                modifier = Modifier
                    .background(Color.Black.copy(alpha = alpha))
                    .fillMaxSize()
                    .click(ripple = false) {
                        if (dismissOnClickOutside) {
                            dismiss()
                        }
                    }, contentAlignment = Alignment.Center
            ) {
                CreateSwipeModifier(swipeableState, contentHeight.value.toFloat())
                val swipeUnit = swipeModifier?.takeIf { defaultSwipe } ?: Modifier
                // Kept transparent until measured so the sheet is not seen before anchors exist;
                // the size callback writes only when the height changes.
                Box(
                    modifier = Modifier
                        .alpha(if (contentHeight.value == 0) 0f else 1f)
                        .wrapContentHeight(Alignment.Bottom)
                        .align(Alignment.BottomCenter)
                        .onGloballyPositioned {
                            if (contentHeight.value != it.size.height) {
                                contentSize.value = it.size.height
                            }
                        }, contentAlignment = Alignment.Center
                ) {
                    Box(
                        modifier = Modifier
                            .offset { IntOffset(0, offset.value.toInt()) }
                            .background(contentBgColor, contentBgShape)
                            .navigationBarsPadding(start = true, end = true, bottom = true)
                            .click(ripple = false)
                            .then(swipeUnit),
                        contentAlignment = Alignment.Center
                    ) {
                        DialogContent()
                    }
                }
            }
        }
    }


    @Composable
    internal fun CreateSwipeModifier(state: SwipeableState<Boolean>, height: Float) {
        // With no positive height the two anchors would not be distinct, so the modifier is left
        // as it was.
        if (height <= 0f) return
        // Offset 0 is the open anchor and offset height the closed one; a move toward closed
        // commits after 20% of the distance, and a move toward open after 50%, while the lambda
        // also marks userDragFlag.
        swipeModifier =
            Modifier.swipeable(
                state,
                mapOf(0f to true, height to false),
                orientation = Orientation.Vertical,
                thresholds = { _, to ->
                    if (!userDragFlag.value) {
                        userDragFlag.value = true
                    }
                    FractionalThreshold(if (!to) 0.2f else 0.5f)
                }
            )
    }


    /**
     * Returns false when the sheet is not targeted open, so repeated calls do nothing; the visual
     * close happens as DialogInCompose animates to the false target.
     */
    override fun dismiss(): Boolean {
        if (swipeTarget.value) {
            onDismissWithContinuation()
            KeyboardHelper.hide()
            swipeTarget.value = false
            return true
        }
        return false
    }

    /**
     * The swipeable state starts closed, so the true target makes the sheet animate up from the
     * closed anchor.
     */
    override fun show() {
        KeyboardHelper.hide()
        swipeTarget.value = true
        _dialogFlag.value = true
    }


    /**
     * For subclasses with defaultSwipe false, attaches the swipe gesture to whichever element
     * calls this; otherwise, or before the height is measured, it returns the receiver unchanged.
     */
    fun Modifier.transSwipeModifier(): Modifier {
        return swipeModifier?.takeIf { !defaultSwipe }?.let { then(it) } ?: this
    }

}
