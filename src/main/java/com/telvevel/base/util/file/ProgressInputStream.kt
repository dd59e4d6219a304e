/*
 * Wraps an InputStream and counts bytes as they are read, publishing a running total and a
 * bytes-per-second rate through two StateFlows. Both read overloads forward to the wrapped stream
 * and pass the returned count to updateProgress, which keeps an unthrottled total and pushes to
 * the flows only at set steps. Closing it closes the wrapped stream too.
 */
package com.telvevel.base.util.file

import android.os.SystemClock
import java.io.InputStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.math.abs

/**
 * 监听数据流的读取进度
 *
 * @param input 原始输入流
 * @param initProgress 初始的传输进度
 */
class ProgressInputStream(
    private val input: InputStream,
    private val initProgress: Long = 0
) : InputStream() {

    // 当前的处理进度 (不能被观察，因为比较频繁，进度前后不一定会更新数字)
    private var _progress = initProgress

    // 读取流总数据的观察进度
    val progress = MutableStateFlow(initProgress)

    // 当前的处理速度 (不能被观察，因为更新的频繁，也不一定需要监听)
    private var _speed = 0L


    // 可被用户观察的速度
    val speed = MutableStateFlow(0L)

    // 上一次记录处理速度的时间
    private var lastRecordTime = SystemClock.uptimeMillis()
    // 上一次记录的处理进度
    private var _speedBase = 0L

    // 更新进度及速度
    private fun updateProgress(count: Int) {
        // Ignores the -1 returned at end of stream and zero-length reads, so neither touches
        // progress or speed.
        if (count <= 0) return
        // 当前的进度累积
        _progress += count
        // 如果与之前更新的观察进度存在10240 (10k) 以上的改变，则更新到被观察进度
        if (abs(_progress - progress.value) > 10 * 1024) {
            // Published only after a change of more than 10240 bytes, so collectors may trail the
            // real count by up to that much.
            progress.value = _progress
        }
        // 更新当前的速度记录
        val current = SystemClock.uptimeMillis()
        val timeDiff = current - lastRecordTime
        // 500毫秒以上更新一次最新的速度
        if (timeDiff > 500) {
            // Example: 300000 bytes over 600 ms gives 300000 / 600 * 1000 = 500000 bytes per
            // second.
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
        input.close()
    }

    override fun read(): Int {
        return input.read().also {
            // 单字节读取，成功时进度加 1
            if (it != -1) updateProgress(1)
        }
    }

    override fun read(buffer: ByteArray?, offset: Int, length: Int): Int {
        return input.read(buffer, offset, length).also {
            updateProgress(it)
        }
    }
}
