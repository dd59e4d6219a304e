/*
 * Two Compose containers measure the space their modifier allows and pass it to a content lambda:
 * BoxWithDpSize gives width and height in dp, and BoxWithSize gives a pixel Size. Each nests a
 * fillMaxSize Box whose onSizeChanged callback writes a remembered Size state. That write triggers
 * recomposition, so content is composed only on a pass after a layout has reported a size. Until
 * then, BoxWithSize emits a zero-sized Spacer and BoxWithDpSize emits nothing.
 */
package com.telvevel.base.ui.widget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize

/**
 * 将容器尺寸转换为dp单位提供给内容
 *
 * BoxWithDpSize是一个高级布局组件，用于在获取容器实际尺寸后，以dp单位向子组件提供宽度和高度信息。
 * 这个组件的特殊之处在于：
 * 1. 它首先使用像素单位测量容器的实际尺寸
 * 2. 然后将这些像素尺寸转换为dp单位，供子组件使用
 * 3. 仅在尺寸非零时才显示内容，避免在布局未完成时显示不完整的内容
 *
 * @param modifier 应用于Box的修饰符，用于调整其大小、位置或外观
 * @param contentAlignment 定义内容在Box中的对齐方式，默认为顶部开始
 * @param content 一个Composable lambda，接收容器的宽度和高度（以dp为单位）
 *
 * @see BoxWithSize 以像素为单位的类似功能
 */
@Composable
fun BoxWithDpSize(
    modifier: Modifier,
    contentAlignment: Alignment = Alignment.TopStart,
    content: @Composable BoxScope.(
        width: Dp,
        height: Dp,
    ) -> Unit,
) {
    // The inner Box fills this outer Box, so the measured size is whatever the caller's modifier
    // lets the outer Box take.
    Box(
        modifier = modifier,
        contentAlignment = contentAlignment,
    ) {
        // 使用remember保存容器的实际尺寸（像素单位）
        // 初始值为Size.Zero，表示尺寸尚未确定
        var size by remember { mutableStateOf(Size.Zero) }
        
        // 创建一个占满父容器的Box，用于测量父容器的实际尺寸
        Box(Modifier.fillMaxSize().onSizeChanged { intSize ->
            // 当尺寸变化时更新size状态
            size = intSize.toSize()
        }) {
            // 只有在尺寸非零时才渲染内容，避免在布局未完成时显示不完整的内容
            if (!size.isEmpty()) {
                // Size.isEmpty is true when either side is zero or less, so content runs only when
                // both sides are positive. Density is read here so the pixel-to-dp conversion uses
                // the current density. For example, 1080×1920 px at density 2.625 gives about
                // 411.43×731.43 dp.
                val density = LocalDensity.current
                // 将像素尺寸转换为dp并传递给内容lambda
                content(
                    with(density) { size.width.toDp() },
                    with(density) { size.height.toDp() },
                )
            }
        }
    }
}

/**
 * 将容器尺寸以像素为单位提供给内容
 *
 * BoxWithSize是一个高级布局组件，用于在获取容器实际尺寸后，以像素单位向子组件提供Size对象。
 * 这个组件的特点是：
 * 1. 它自动测量父容器的实际尺寸
 * 2. 确保内容仅在有效的非零尺寸可用时才渲染
 * 3. 提供了一种特定的方法来处理需要基于容器尺寸进行精确布局的子组件
 * 4. 使用clip修饰符确保内容不会超出容器边界
 *
 * 与BoxWithDpSize不同，这个组件使用像素单位而不是dp单位。
 *
 * @param modifier 应用于Box的修饰符，用于调整其大小、位置或外观
 * @param contentAlignment 定义内容在Box中的对齐方式，默认为顶部开始
 * @param content 一个Composable lambda，接收容器的Size对象
 * @see BoxWithDpSize 以dp为单位的类似功能
 */
@Composable
fun BoxWithSize(
    modifier: Modifier,
    contentAlignment: Alignment = Alignment.TopStart,
    content: @Composable BoxScope.(Size) -> Unit,
) {
    // A RectangleShape clip on both the outer and inner Box cuts off anything the content draws
    // beyond the measured bounds.
    Box(
        modifier = modifier.clip(shape = RectangleShape),
        contentAlignment = contentAlignment,
    ) {
        // 使用remember保存容器的实际尺寸，初始值为Size.Zero
        var size by remember { mutableStateOf(Size.Zero) }
        
        // 创建一个占满父容器的Box，用于测量父容器的实际尺寸
        Box(Modifier.fillMaxSize().onSizeChanged { intSize ->
            val newSize = intSize.toSize()
            // 仅在宽度或高度变化时才更新尺寸
            if (size.width != newSize.width || size.height != newSize.height) {
                // Writing only on a real change skips a state write, and the recomposition it
                // would cause, when the same size is reported again.
                size = intSize.toSize()
            }
        }.clip(shape = RectangleShape)) {
            // 宽度和高度都大于0时才渲染内容
            if (size.width > 0 && size.height > 0) {
                // 当尺寸有效时，将Size对象传递给内容lambda
                content(size)
            } else {
                // 当尺寸无效（零值）时，渲染一个零大小的占位符
                Spacer(Modifier.size(0.dp))
            }
        }
    }
}
