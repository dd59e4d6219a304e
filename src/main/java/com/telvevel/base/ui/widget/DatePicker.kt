/*
 * Shows a date picker with three scrolling wheels for year, month and day, under a header with
 * cancel and confirm buttons. DatePickerWidget keeps the chosen year, zero-based month and day as
 * state. It passes them down to the three wheel composables and updates them from their callbacks.
 * Each wheel wraps WheelWidget, which pads a LazyColumn with two blank rows at each end and treats
 * the row near the third-row offset as selected. WheelWidget also snaps the list once scrolling
 * stops. The day wheel reads the current year and month, so its length follows that month.
 */
package com.telvevel.base.ui.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * 时间选择器
 * @param initialTime 初始时间，选择器将显示[initialTime]的时间，单位为毫秒
 * @param onCancelClick 点击取消回调
 * @param onConfirmClick 点击完成按钮回调，返回用户选择的日期（当天0点），单位为毫秒
 * @param colors 选择器颜色
 */
@Composable
fun DatePickerWidget(
    modifier: Modifier,
    initialTime: Long = System.currentTimeMillis(),
    onCancelClick: () -> Unit = {},
    onConfirmClick: (Long) -> Unit = {},
    colors: DatePickerColors = DatePickerColors()
) {
    // Used only to split initialTime into the three starting values. remember keeps those values
    // after the first composition, so a later initialTime does not move the wheels.
    val calendar = Calendar.getInstance()
    calendar.time = Date(initialTime)

    // currentMonthIndex is zero-based, as Calendar.MONTH returns it, so January is 0.
    var currentYear by remember { mutableStateOf(calendar.get(Calendar.YEAR)) }
    var currentMonthIndex by remember { mutableStateOf(calendar.get(Calendar.MONTH)) }
    var currentDay by remember { mutableStateOf(calendar.get(Calendar.DAY_OF_MONTH)) }
    // Shared by all three wheels and by the divider gap below, so the two lines frame exactly one
    // wheel row.
    val itemHeight = 36.dp

    Column(modifier = modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(Color(0xFFDDDDDD)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .height(48.dp)
                    .padding(horizontal = 17.dp)
                    .click { onCancelClick() },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "取消",
                    color = colors.cancel,
                    fontSize = 17.sp
                )
            }
            Text(
                text = "选择日期",
                modifier = Modifier.weight(1f),
                color = colors.title,
                fontSize = 17.sp,
                textAlign =  TextAlign.Center
            )
            Box(
                modifier = Modifier
                    .height(48.dp)
                    .padding(horizontal = 17.dp)
                    .click {
                            // Builds the confirmed date with hour, minute and second set to zero
                            // in the default time zone. Calendar.set takes the zero-based month
                            // exactly as currentMonthIndex stores it.
                            val c = Calendar.getInstance()
                            c.set(currentYear, currentMonthIndex, currentDay, 0, 0, 0)
                            onConfirmClick(c.timeInMillis)
                    },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "完成",
                    color = colors.confirm,
                    fontSize = 17.sp
                )
            }
        }
        // Fills the height left under the 48dp header. The divider column is drawn over the wheels
        // and centered in this area.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                // Each wheel reports the value at its center while it moves. The new state comes
                // back in as that wheel's selected value on recomposition.
                YearWheelWidget(
                    modifier = Modifier.weight(1f),
                    itemHeight = itemHeight,
                    year = currentYear,
                    colors = colors
                ) { currentYear = it }
                MonthWheelWidget(
                    modifier = Modifier.weight(1f),
                    itemHeight = itemHeight,
                    monthIndex = currentMonthIndex,
                    colors = colors
                ) { currentMonthIndex = it }
                // Takes year and month so it can size its list to that month and clamp currentDay
                // when the month is shorter.
                DayWheelWidget(
                    modifier = Modifier.weight(1f),
                    itemHeight = itemHeight,
                    year = currentYear,
                    monthIndex = currentMonthIndex,
                    day = currentDay,
                    colors = colors
                ) { currentDay = it }
            }
            Column(
                modifier = Modifier.fillMaxWidth()
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(0.5f.dp)
                        .background(colors.divider)
                )
                // The gap between the two 0.5dp lines is one item height.
                Spacer(modifier = Modifier.height(itemHeight))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(0.5f.dp)
                        .background(colors.divider)
                )
            }
        }
    }
}

/**
 * Lists 1 through the last day of the given month and reports the picked day number rather than
 * its position.
 */
@Composable
private fun DayWheelWidget(
    modifier: Modifier,
    itemHeight: Dp,
    year: Int,
    monthIndex: Int,
    day: Int,
    colors: DatePickerColors,
    onWheelSelected: (Int) -> Unit = {},
) {
    // Day 1 is set so that today's day of month, such as 31, cannot push the date into the next
    // month before getActualMaximum reads the length.
    val cld = Calendar.getInstance()
    cld.set(Calendar.DAY_OF_MONTH, 1)
    cld.set(Calendar.MONTH, monthIndex)
    cld.set(Calendar.YEAR, year)
    // For example, year 2024 with monthIndex 1 gives 29, and year 2023 gives 28.
    val maxDayOfMonth = cld.getActualMaximum(Calendar.DAY_OF_MONTH)
    // Clamps the day to the month and turns it into a zero-based position; day 31 in February 2024
    // becomes 28, the position of day 29.
    val dayIndex = day.coerceAtMost(maxDayOfMonth) - 1
    cld.set(Calendar.DAY_OF_MONTH, dayIndex)

    val numbers = IntArray(maxDayOfMonth) { it + 1 }

    WheelWidget(
        modifier = modifier,
        colors = colors,
        itemHeight = itemHeight,
        numbers = numbers,
        unit = "日",
        selectedIndex = dayIndex
    ) {
        // Maps the reported position back to a day number. A position outside the array is ignored
        // instead of forwarded.
        val day = numbers.getOrNull(it)
        if (day != null)
            onWheelSelected(day)
    }
}

/**
 * Positions 0 to 11 hold labels 1 to 12, so monthIndex serves directly as selectedIndex. The
 * callback passes the position on unchanged, which matches Calendar.MONTH.
 */
@Composable
private fun MonthWheelWidget(
    modifier: Modifier,
    itemHeight: Dp,
    monthIndex: Int,
    colors: DatePickerColors,
    onWheelSelected: (Int) -> Unit = {},
) {
    val numbers = IntArray(12) { it + 1 }
    WheelWidget(
        modifier = modifier,
        colors = colors,
        itemHeight = itemHeight,
        numbers = numbers,
        unit = "月",
        selectedIndex = monthIndex,
        onWheelSelected = onWheelSelected
    )

}

/**
 * 通用滚轮控件
 * @param modifier Modifier
 * @param colors 滚轮内文本颜色
 * @param itemHeight 滚轮子项高度
 * @param numbers 滚轮数字
 * @param unit 滚轮单位
 */
@Composable
private fun WheelWidget(
    modifier: Modifier,
    colors: DatePickerColors,
    itemHeight: Dp, numbers: IntArray, unit: String, selectedIndex: Int = 0, onWheelSelected: (Int) -> Unit = {},
) {
    //数量（2x2+1）
    val visibleItemCount = 5
    //中间索引
    val centerIndex = visibleItemCount / 2
    // List offsets are in pixels, so the row height is converted with the current density; 36dp at
    // density 2 gives 72px. The center row then starts at 144px, and the accepted band runs from
    // 108 to 180px.
    val itemHeightPx = with(LocalDensity.current) { itemHeight.toPx() }
    //中心子项开始位置
    val centerItemStart = (itemHeightPx * (visibleItemCount / 2)).roundToInt()
    //中心子项开始位置顶区域
    val centerItemStartTop = itemHeightPx * 1.5
    //中心子项开始位置底区域
    val centerItemStartBottom = itemHeightPx * 2.5

    // Two blank rows at each end let the first and last numbers reach the center row, which is the
    // third row from the top.
    val topLines = 2
    val lastLines = 2

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        val listState = rememberLazyListState()
        val coroutineScope = rememberCoroutineScope()
        // Takes the first visible item whose top lies within half a row of the center start. Its
        // list index minus centerIndex is its position in numbers, because two spacers come first.
        // index is null when no item is in the band, as on the first composition before layout.
        val centerItem = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.offset >= centerItemStartTop && it.offset <= centerItemStartBottom }
        val index = centerItem?.index

        // The effect exists only while no scroll runs, so it enters and runs once each time
        // scrolling stops, using centerItem as it was then.
        if (!listState.isScrollInProgress) {
            LaunchedEffect(listState.isScrollInProgress) {
                //校正中心
                if (centerItem != null && (centerItem.offset < centerItemStart - 1 || centerItem.offset > centerItemStart + 1)) {
                    // Animations run in the remembered scope, not the effect's own. Animating
                    // makes isScrollInProgress true, which removes this effect and would cancel
                    // work started inside it. Scrolling to index − 2 puts that item at the top,
                    // which places the centered item exactly at centerItemStart.
                    coroutineScope.launch {
                        index?.let { listState.animateScrollToItem(it - centerIndex) }
                    }
                    //校正选择
                } else if (index == null || selectedIndex != index - centerIndex) {
                    // Reached when no item is centered yet or the centered entry differs from
                    // selectedIndex, as on first display. Putting position selectedIndex at the
                    // top places numbers[selectedIndex] in the center row.
                    coroutineScope.launch {
                        // 顶部有两行占位，滚动到selectedIndex即可使选中项居中
                        listState.animateScrollToItem(selectedIndex)
                    }
                }
            }
        }
        // Runs on every recomposition, including during scrolling, so the parent's state follows
        // the wheel live. For example, list index 5 reports position 3.
        index?.let { onWheelSelected(it - centerIndex) }

        // i is a list index, so topLines is subtracted to get the label. i is compared with index
        // to bold and color the centered row.
        val listLabel: @Composable (Int) -> Unit = { i ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(itemHeight),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 2.dp),
                    textAlign = TextAlign.Center,
                    text = "${numbers[i - topLines]}$unit",
                    color = if (i == index) colors.wheelSelectedColor else colors.wheel,
                    fontWeight = if (i == index) FontWeight.Bold else FontWeight.Normal,
                    fontSize = 16.sp,
                )
            }
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // For the months this gives 16 items: spacers at 0 and 1, labels at 2 to 13, and
            // spacers at 14 and 15. The when ranges fix two spacers per end and must match
            // topLines and lastLines.
            items(numbers.size + topLines + lastLines) {
                when (it) {
                    in 0..1 -> {
                        Spacer(Modifier.height(itemHeight))
                    }
                    in 2..numbers.size + 1 -> {
                        listLabel(it)
                    }
                    in numbers.size + 2..numbers.size + 3 -> {
                        Spacer(Modifier.height(itemHeight))
                    }
                }
            }
        }
        // Drawn after the list so it lies on top. It runs from opaque white at both edges to
        // transparent in the middle, which dims the rows away from the center.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.White,
                            Color(0xddffffff),
                            Color(0xaaffffff),
                            Color(0x66ffffff),
                            Color(0x22ffffff),
                            Color.Transparent,
                            Color(0x22ffffff),
                            Color(0x66ffffff),
                            Color(0xaaffffff),
                            Color(0xddffffff),
                            Color.White
                        )
                    )
                )
        )
    }
}

/**
 * Covers the 200 years from 1900 through 2099.
 */
@Composable
private fun YearWheelWidget(
    modifier: Modifier,
    itemHeight: Dp,
    year: Int,
    colors: DatePickerColors,
    onWheelSelected: (Int) -> Unit = {},
) {
    // Position i holds 1900 + i, so indexOf turns a year into its position; 2024 becomes 124.
    val numbers = IntArray(200) { it + 1900 }
    // The wheel reports a position, which the inner lambda turns back into a year before passing
    // it on.
    WheelWidget(
        modifier = modifier,
        colors = colors,
        itemHeight = itemHeight,
        numbers = numbers,
        unit = "年",
        selectedIndex = numbers.indexOf(year),
        onWheelSelected = { year ->
            onWheelSelected(numbers[year])
        }
    )
}
