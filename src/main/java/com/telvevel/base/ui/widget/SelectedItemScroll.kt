package com.telvevel.base.ui.widget

import androidx.compose.foundation.lazy.LazyListState

/**
 * 不經動畫，直接捲動到 selectedIndex 的項目。
 * @param state 列表狀態
 * @param selectedIndex 目標項目索引
 */
internal suspend fun scrollToSelectedItem(
    state: LazyListState,
    selectedIndex: Int,
) {
    // Jumps without animation; an offset of 0 aligns the item's top with the list top.
    state.scrollToItem(index = selectedIndex, scrollOffset = 0)
}
