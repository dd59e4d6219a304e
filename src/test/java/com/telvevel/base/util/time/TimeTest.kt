/*
 * Plain JUnit tests for the time helpers: formatting in GMT+8, parsing in the device zone, the
 * range each TimeRank spans, and currentTime without an NTP answer.
 */
package com.telvevel.base.util.time

import ntp.NtpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

class TimeTest {

    @Test
    fun formatsInGmt8AndParsesInTheDeviceZone() {
        // Epoch 0 is 08:00 on 1970-01-01 in GMT+8, and the formatted text is expected to show that
        // whatever the device zone is.
        assertEquals("1970-01-01 08:00", 0L.formatTime("yyyy-MM-dd HH:mm"))
        // A null time formats to an empty string.
        assertEquals("", (null as Long?).formatTime())
        val day = Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, 5) }.timeInMillis
        assertEquals(day, "2024-03-05".string2Millis())
        // Text that is not a date parses to -1.
        assertEquals(-1L, "not a date".string2Millis())
    }

    @Test
    fun eachRankSpansExactlyOneUnitAroundNow() {
        val fields = listOf(Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.MONTH)
        val units = listOf(Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR)
        // For a rank with value r, the fields up to index r must be at their minimum at
        // range.first, and adding one units[r] must land just past range.last. For example, r = 3
        // checks that ms, s, min and hour are 0 and that the range spans exactly one day.
        for (rank in TimeRank.values()) {
            val before = System.currentTimeMillis()
            val range = getTimeRange(rank)
            assertTrue(rank.name, before in range)
            val start = Calendar.getInstance().apply { timeInMillis = range.first }
            fields.take(rank.value + 1).forEach { assertEquals(rank.name, start.getMinimum(it), start.get(it)) }
            start.add(units[rank.value], 1)
            assertEquals(rank.name, start.timeInMillis, range.last + 1)
        }
    }

    @Test
    fun currentTimeFallsBackToTheDeviceClockWithoutNtp() {
        // The client is pointed at the local host, where no NTP answer is expected, and
        // runCatching swallows any failure. currentTime must then lie between two readings of the
        // device clock.
        NtpClient.instance.host = "127.0.0.1"
        runCatching { NtpClient.instance.requestTime() }
        val before = System.currentTimeMillis()
        val time = currentTime
        assertTrue(time in before..System.currentTimeMillis())
    }
}
