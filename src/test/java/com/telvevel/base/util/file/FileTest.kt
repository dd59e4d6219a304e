/*
 * Tests file MD5 digests in hex and in decimal, and the progress and speed that the wrapping
 * streams report.
 */
package com.telvevel.base.util.file

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FileTest {

    @Test
    fun fileMd5InEitherRadix() {
        val file = File.createTempFile("md5", ".txt").apply { writeText("123456") }
        assertEquals("e10adc3949ba59abbe56e057f20f883e", getFileMD5s(file))
        // In radix 10 the digest is the same number written in decimal, so BigInteger converts the
        // hex form for the comparison.
        assertEquals(java.math.BigInteger("e10adc3949ba59abbe56e057f20f883e", 16).toString(), getFileMD5s(file, 10))
        // A directory yields an empty string rather than a digest.
        assertEquals("", getFileMD5s(file.parentFile!!))
        file.writeText("27")
        assertEquals("02e74f10e0327ad868d138f2b4fdd6f0", getFileMD5s(file))
    }

    @Test
    fun streamsReportProgressInStepsOver10kAndSpeedPerSecond() {
        val input = ProgressInputStream(ByteArrayInputStream(ByteArray(30000)))
        val buffer = ByteArray(4096)
        // Reads of 4096 bytes accumulate to 4096, 8192, 12288 and so on. Progress is published
        // only once more than 10k has built up since the last publish, at 12288 and at 24576. The
        // last 5424 bytes stay below the step, so progress reads 24576.
        while (input.read(buffer, 0, buffer.size) != -1) Unit
        assertEquals(24576L, input.progress.value)

        val output = ProgressOutputStream(ByteArrayOutputStream())
        // Advancing the clock one second before the write gives 20480 bytes over one second, so
        // the speed reads 20480.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        output.write(ByteArray(20480), 0, 20480)
        assertEquals(20480L, output.progress.value)
        assertEquals(20480L, output.speed.value)
    }
}
