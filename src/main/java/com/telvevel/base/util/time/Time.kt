/*
 * Converts between date strings and epoch millis, reads the current time from the NTP client with
 * the device clock as fallback, and computes the millisecond range of the current day, week or
 * month. initTime sets the host on the shared NtpClient.instance and calls requestTime on an IO
 * coroutine, while getCurrentTime and getTimeRange read through NtpClient.currentDate.
 */
package com.telvevel.base.util.time

import android.annotation.SuppressLint
import ntp.NtpClient
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import utils.TimeUtils

val gmt8TimeZone: TimeZone = TimeZone.getTimeZone("Asia/Shanghai")

fun String.string2Millis(pattern: String = "yyyy-MM-dd"): Long = runCatching {
    // formats are cached per thread, keyed by pattern
    val formats = TimeUtils.safeDateFormats.get()!!
    val df = formats.getOrPut(pattern) { SimpleDateFormat(pattern) }
    try {
        df.parse(this)!!.time
    } catch (e: ParseException) {
        e.printStackTrace()
        -1L
    }
}.getOrElse {
    // Any failure other than ParseException ends here, such as a null parse result hitting !!, so
    // callers get 0 rather than -1.
    0L
}

@SuppressLint("SimpleDateFormat")
fun Long?.formatTime(pattern: String = "yyyy-MM-dd"): String {
    return this?.let {
        val simpleDateFormat = SimpleDateFormat(pattern)
        // Output is in Asia/Shanghai time whatever the device zone, and a null receiver yields an
        // empty string.
        simpleDateFormat.timeZone = gmt8TimeZone
        simpleDateFormat.format(Date(this))
    } ?: ""
}

fun getCurrentTime() = runCatching {
    NtpClient.currentDate().time
}.getOrElse {
    System.currentTimeMillis()
}

/** [getCurrentTime] read as a property. */
val currentTime: Long
    @JvmName("currentTime") get() = getCurrentTime()

fun getTimeRange(timeRank: TimeRank, withMonth: Boolean = true): LongRange {
    val current = getCurrentTime()
    val calendar = Calendar.getInstance().apply {
        timeInMillis = current
    }
    val rank = if (withMonth) {
        DAY_OF_MONTH_RANK
    } else {
        DAY_OF_WEEK_RANK
    }
    // Resets the first value+1 fields to their minimums, so value must be at most 5; for example,
    // value 3 clears hour down to millisecond, giving midnight today in the default zone.
    repeat(timeRank.value + 1) {
        calendar.set(rank[it], calendar.getMinimum(rank[it]))
    }
    val start = calendar.timeInMillis

    // Coarsest first, each to its actual maximum, so a 30-day month ends on the 30th.
    repeat(timeRank.value + 1) {
        // For value 3 this sets hour 23, minute 59, second 59 and millisecond 999, so end is the
        // last millisecond of the day.
        val field = rank[timeRank.value - it]
        calendar.set(field, calendar.getActualMaximum(field))
    }

    val end = calendar.timeInMillis

    return start..end
}

fun CoroutineScope.initTime() {
    launch(Dispatchers.IO) {
        val timeHosts = listOf(
            "ntp1.aliyun.com",
            "ntp2.aliyun.com",
            "ntp3.aliyun.com",
            "ntp4.aliyun.com",
            "ntp5.aliyun.com",
            "ntp6.aliyun.com",
            "ntp7.aliyun.com",
            "time.ustc.edu.cn",
        )
        // try each host in turn until one succeeds
        for (i in timeHosts.indices) {
            runCatching {
                val client = NtpClient.instance
                // Only the host assignment is locked; the request runs after the lock is released.
                synchronized(client) {
                    client.host = timeHosts[i]
                }
                client.requestTime()
                Timber.tag("TIME").i("init time Success(${timeHosts.getOrNull(i)})")
                // Stops at the first host that answers; a failure is logged and the loop moves to
                // the next host.
                return@launch
            }.onFailure {
                Timber.tag("TIME").e("init time failed(${timeHosts.getOrNull(i)}):${it.message}")
            }
        }
    }
}


// Calendar fields from the finest unit up; a rank resets the first (value + 1) of them
private val DAY_OF_MONTH_RANK = arrayOf(
    Calendar.MILLISECOND,
    Calendar.SECOND,
    Calendar.MINUTE,
    Calendar.HOUR_OF_DAY,
    Calendar.DAY_OF_MONTH,
    Calendar.MONTH,
)

private val DAY_OF_WEEK_RANK = arrayOf(
    Calendar.MILLISECOND,
    Calendar.SECOND,
    Calendar.MINUTE,
    Calendar.HOUR_OF_DAY,
    Calendar.DAY_OF_WEEK,
    Calendar.MONTH,
)
