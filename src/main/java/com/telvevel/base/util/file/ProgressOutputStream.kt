/*
 * Wraps an OutputStream and counts bytes written, publishing the total and a bytes-per-second rate
 * through two StateFlows, with the same throttling as the input-side wrapper. Each write forwards
 * first and counts only after the wrapped write returns, so a throwing write adds nothing; close
 * closes the wrapped stream too.
 */
package com.telvevel.base.util.file

import android.os.SystemClock
import java.io.OutputStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.math.abs

/**
 * 监听数据流的写入进度
 *
 * @param output 原始的输出流
 * @param initProgress 初始的传输进度
 */
class ProgressOutputStream(
    private val output: OutputStream,
    private val initProgress: Long = 0
) : OutputStream() {

    // 当前的处理进度
    private var _progress = initProgress

    // 写入的传输进度
    val progress = MutableStateFlow(initProgress)

    // 当前的处理速度
    private var _speed = 0L

    // 可以被用户观察的速度
    val speed = MutableStateFlow(0L)

    // 上一次记录处理速度的时间
    private var lastRecordTime = SystemClock.uptimeMillis()
    // 上一次记录的处理进度
    private var _speedBase = 0L


    // 更新进度及速度
    private fun updateProgress(count: Int) {
        if (count <= 0) return
        _progress += count
        // 如果与之前更新的观察进度存在10240 (10k) 以上的改变，则更新到被观察进度
        if(abs(_progress - progress.value) > 10 * 1024) {
            progress.value = _progress
        }
        // 更新当前的速度记录
        val current = SystemClock.uptimeMillis()
        val timeDiff = current - lastRecordTime
        // 500毫秒以上更新一次最新的速度
        if (timeDiff > 500) {
            // The rate covers bytes since the last sample over a window always longer than 500 ms;
            // 20480 bytes in 510 ms reads as 40156 bytes per second.
            val diff = _progress - _speedBase
            // 一秒中更新的速度总数，计算方式为：差异值*1秒/更新时间差
            val bytesPerSecond = diff * 1f / timeDiff * 1000
            // 被用户可观察的速度数据
            speed.value = bytesPerSecond.toLong()
            lastRecordTime = current
            _speedBase = _progress
        }
    }

    override fun close() {
        super.close()
        output.close()
    }

    override fun write(b: Int) {
        output.write(b).also {
            // 单字节写入，进度加 1
            updateProgress(1)
        }
    }

    override fun write(buffer: ByteArray?, offset: Int, length: Int) {
        output.write(buffer, offset, length).also {
            // Counts the requested length, since OutputStream.write returns no count of bytes
            // written.
            updateProgress(length)
        }
    }
}
