/*
 * Draws a filled arrowhead pointing in one of four directions on a Canvas of the given size. The
 * shape is a closed four-point path running from the two back corners toward the tip, plus a
 * filled circle of radius arrowRadius that rounds the tip. Sizes are converted to pixels once per
 * composition. The remembered Paint and Path are then reused and refilled on every draw.
 */
package com.telvevel.base.ui.widget

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

@Composable
fun Arrow(
    modifier: Modifier,
    size: DpSize,
    color: Color,
    arrowRadius: Dp = 3.5.dp,
    direction: ArrowDirection
) {
    // Remembered so the same Paint and Path survive recomposition; the draw block below overwrites
    // their color and contents each time instead of allocating new objects.
    val paint = remember { Paint() }
    val path = remember { Path() }
    val arrowWidth: Float
    val arrowHeight: Float
    val arrowRadiusPx: Float
    with(LocalDensity.current) {
        arrowWidth = size.width.toPx()
        arrowHeight = size.height.toPx()
        arrowRadiusPx = arrowRadius.toPx()
    }
    // Center of the circle that rounds off the arrow tip
    val circlePoint = when (direction) {
        ArrowDirection.LEFT -> Offset(arrowRadiusPx, arrowHeight / 2)
        ArrowDirection.RIGHT -> Offset(arrowWidth - arrowRadiusPx, arrowHeight / 2)
        ArrowDirection.UP -> Offset(arrowWidth / 2, arrowRadiusPx)
        ArrowDirection.DOWN -> Offset(arrowWidth / 2, arrowHeight - arrowRadiusPx)
    }
    // The path's flat tip edge sits this far in from the tip side, between the canvas edge and the
    // circle center. For example, 3.5dp at density 2 gives a 7px radius, so the edge is at 4.2px
    // and the circle spans 0 to 14px.
    val lineWidth = arrowRadiusPx * 0.6f
    Canvas(
        modifier = modifier.size(size)
    ) {
        paint.color = color
        // The Path is shared across draws, so it must be cleared here or each frame's segments
        // would pile onto the previous ones.
        path.reset()
        when (direction) {
            ArrowDirection.LEFT -> {
                path.moveTo(arrowWidth, 0f)
                path.lineTo(lineWidth, arrowHeight / 2 - arrowRadiusPx)
                path.lineTo(lineWidth, arrowHeight / 2 + arrowRadiusPx)
                path.lineTo(arrowWidth, arrowHeight)
            }
            ArrowDirection.RIGHT -> {
                path.moveTo(0f, 0f)
                path.lineTo(arrowWidth - lineWidth, arrowHeight / 2 - arrowRadiusPx)
                path.lineTo(arrowWidth - lineWidth, arrowHeight / 2 + arrowRadiusPx)
                path.lineTo(0f, arrowHeight)
            }
            ArrowDirection.UP -> {
                path.moveTo(0f, arrowHeight)
                path.lineTo(arrowWidth / 2 - arrowRadiusPx, lineWidth)
                path.lineTo(arrowWidth / 2 + arrowRadiusPx, lineWidth)
                path.lineTo(arrowWidth, arrowHeight)
            }
            ArrowDirection.DOWN -> {
                path.moveTo(0f, 0f)
                path.lineTo(arrowWidth / 2 - arrowRadiusPx, arrowHeight - lineWidth)
                path.lineTo(arrowWidth / 2 + arrowRadiusPx, arrowHeight - lineWidth)
                path.lineTo(arrowWidth, 0f)
            }
        }
        path.close()
        // Drawn through the underlying Canvas so the shared Paint applies to both shapes; the
        // circle reuses the same paint and so matches the path's color.
        drawIntoCanvas {
            with(it) {
                drawPath(path, paint)
                drawCircle(circlePoint, arrowRadiusPx, paint)
            }
        }
    }
}
