package com.telvevel.base.util.time

/**
 * The span of [getTimeRange]: value is the index of the coarsest calendar field that is reset,
 * so DAY (3) resets millisecond to hour. With withMonth = false, MONTH (4) resets the day of week.
 */
enum class TimeRank(val value: Int) {
    SECOND(0),
    MINUTE(1),
    HOUR(2),
    DAY(3),
    MONTH(4),
    YEAR(5),
}
