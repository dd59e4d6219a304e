package com.telvevel.base.ui.widget

import androidx.compose.foundation.lazy.LazyListState

/**
 * 以動畫捲動列表，使 centerItemIndex 往前兩項的項目位於頂端。
 * @param state 列表狀態
 * @param centerItemIndex 目標項目索引（不可為 null）
 */
internal suspend fun scrollToCenterItem(state: LazyListState, centerItemIndex: Int?) {
    // Throws on a null index; for example, index 7 animates item 5 to the top, and 0 or 1 the first.
    state.animateScrollToItem(
        index = (centerItemIndex!! - 2).coerceAtLeast(0),
        scrollOffset = 0
    )
}
