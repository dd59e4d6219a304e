/*
 * Draws one row of a number wheel list. Indices outside the data range become blank rows of
 * itemHeight. Data rows show numbers[index - 2] followed by unit, with a font that grows toward
 * centerItemOffset and the selected colour on centerItemIndex.
 */
package com.telvevel.base.ui.widget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs

@Composable
internal fun LazyItemScope.WheelItem(
    index: Int,
    numbers: IntArray,
    itemHeight: Dp,
    state: LazyListState,
    centerItemOffset: Int,
    centerItemIndex: Int?,
    colors: DatePickerColors,
    unit: String
) {
    // 因為有 2 個 Spacer，有效數據索引是從 2 開始
    val firstDataIndex = 2
    // 最後一筆數據的索引 = (總數據量 - 1) + 2
    val lastDataIndex = numbers.size + 1

    // With 5 numbers, data indices are 2..6, so 0, 1 and 7 onward are spacers.
    if (index !in firstDataIndex..lastDataIndex) {
        // Spacer 索引只負責佔位，不畫東西
        Spacer(modifier = Modifier
            .height(itemHeight)
        )
        return
    }

    // Rows that are not currently visible have no layout info and keep the base size.
    val item = state.layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }

    // For example, with itemSize 40, a row 10 px off centre gets scale 0.5 and 15.5sp, one 20 px
    // or more off gets 14sp, and a centred row gets 17sp.
    val fontSize = if (item == null) {
        14.sp
    } else {
        val offset = item.offset
        val itemSize = item.size
        // 距離中心越遠，offset 與 centerItemOffset 的差值絕對值越大，scale 就越小
        val scale = (1f - (abs(offset - centerItemOffset).toFloat() / itemSize) * 2f)
            .coerceAtLeast(0f)

        (14f + (scale * 3f)).sp
    }
    // A null centerItemIndex leaves every row in the normal wheel colour.
    val color = if (centerItemIndex != null && index == centerItemIndex) colors.wheelSelectedColor else colors.wheel

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(itemHeight),
        contentAlignment = Alignment.Center
    ) {
        // 扣除前方 2 個 Spacer 的偏移
        Text(
            text = "${numbers[index - firstDataIndex]}$unit",
            color = color,
            fontSize = fontSize
        )
    }
}
