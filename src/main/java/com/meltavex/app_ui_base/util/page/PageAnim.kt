package com.meltavex.app_ui_base.util.page

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically

/**
 * **PageAnim** is an object that provides a way to create animations for page transitions in a Compose
 * navigation graph. It builds fade and slide transitions. The slide and most fade animations run for
 * 500 milliseconds; the fade out for type 1 uses a custom easing that keeps the page fully visible
 * until the very end of the animation.
 *
 * @see EnterTransition
 * @see ExitTransition
 * @see androidx.compose.animation.core.tween
 */
object PageAnim {

    /**
     * Shared by every tweened transition so paired enter and exit animations finish together.
     */
    private const val DEFAULT_ANIM_DURATION: Int = 500


    /**
     * Creates an enter transition animation for a page based on the given [type].
     *
     * @param type The type of enter transition animation to use. Possible values are:
     * - 1: Slide up from the bottom
     * - 2: Fade in animation
     * - Default: Slide in from the right
     *
     * @return An [EnterTransition] instance representing the enter transition animation.
     */
    fun enterAnim(type: Int): EnterTransition {
        return when (type) {
            // Without a spec, fadeIn and fadeOut use the library default rather than
            // DEFAULT_ANIM_DURATION, so type 2 may not finish with its paired transition.
            2 -> fadeIn()
            // The offset lambda returns the full height, so the page starts one height below and
            // slides to 0; popExitAnim type 1 reverses this.
            1 -> slideInVertically(animationSpec = tween(DEFAULT_ANIM_DURATION)) { it }
            else -> slideInHorizontally(animationSpec = tween(DEFAULT_ANIM_DURATION)) { it }
        }
    }

    /**
     * Creates an exit transition for a page based on the given [type].
     *
     * @param type The type of exit transition to use. Can be one of the following:
     * - [1]: Stay visible, then disappear at the end of the animation duration.
     * - [2]: Fade out immediately.
     * - [Any other value]: Slide out horizontally to the left.
     *
     * @return An [ExitTransition] instance representing the desired exit transition.
     */
    fun exitAnim(type: Int): ExitTransition {
        return when (type) {
            2 -> fadeOut()
            // The easing maps every fraction below 1 to 0, so alpha stays at 1 for the full 500 ms
            // and drops to 0 only on the last frame. This keeps the page visible while the type 1
            // enter slides up.
            1 -> fadeOut(animationSpec = tween(DEFAULT_ANIM_DURATION, easing = {
                if (it == 1f) 1f else 0f
            }))
            else -> slideOutHorizontally(animationSpec = tween(DEFAULT_ANIM_DURATION)) { -it }
        }
    }

    /**
     * Creates an enter transition for the pop action.
     *
     * @param type The type of transition to apply. Can be one of the following:
     * - 2: Fade in with the default animation spec.
     * - 1: Fade in over the default duration.
     * - Any other value: Slide in from the left to the right.
     * @return An [EnterTransition] for the pop action.
     */
    fun popEnterAnim(type: Int): EnterTransition {
        // Any type other than 1 or 2 enters from minus the full width, the reverse of exitAnim's
        // default leftward slide.
        return when (type) {
            2 -> fadeIn()
            1 -> fadeIn(animationSpec = tween(DEFAULT_ANIM_DURATION))
            else -> slideInHorizontally(animationSpec = tween(DEFAULT_ANIM_DURATION)) { -it }
        }
    }

    /**
     * Creates an exit transition for the pop action.
     *
     * @param type The type of transition to use. It can be one of the following values:
     * - 2: Fade out transition.
     * - 1: Slide down transition.
     * - Any other value: Slide out to the right transition.
     *
     * @return An [ExitTransition] for the pop action.
     */
    fun popExitAnim(type: Int): ExitTransition {
        return when (type) {
            2 -> fadeOut()
            1 -> slideOutVertically(animationSpec = tween(DEFAULT_ANIM_DURATION)) { it }
            else -> slideOutHorizontally(animationSpec = tween(DEFAULT_ANIM_DURATION)) { it }
        }
    }
}
