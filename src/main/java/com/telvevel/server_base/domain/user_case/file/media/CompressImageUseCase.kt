/*
 * Decodes an image downsampled to about 800 pixels on its longer side, optionally rotates it, and
 * re-encodes it as JPEG aiming at 300 KiB before writing it to the destination. invoke calls
 * getCompressByteArray, which sizes and decodes the bitmap and passes it to compressByQuality,
 * which searches the JPEG quality and then recycles the bitmap.
 */
package com.telvevel.server_base.domain.user_case.file.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 压缩图片，不太清楚直接对比原图有多模糊
 */
class CompressImageUseCase {
    @Throws(IOException::class)
    operator fun invoke(src: File, dest: File, rotate: Float) {
        // The whole encoded image is held in memory before dest is opened and overwritten.
        val bytes = getCompressByteArray(src.absolutePath, rotate)
        FileOutputStream(dest).use {
            it.write(bytes)
        }
    }

    private fun compressByQuality(source: Bitmap?, maxBytes: Long, isRecycleSource: Boolean): ByteArray {
        // A null bitmap yields an empty array, which invoke still writes, leaving dest empty.
        if (source == null || source.width == 0 || source.height == 0) {
            return ByteArray(0)
        }
        ByteArrayOutputStream().use { baos ->
            val result: ByteArray
            source.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            // Full quality is kept when it already fits.
            if (baos.size() <= maxBytes) {
                result = baos.toByteArray()
            } else {
                baos.reset()
                source.compress(Bitmap.CompressFormat.JPEG, 0, baos)
                // If even quality 0 exceeds the limit, its bytes are returned anyway, so the
                // output can be larger than maxBytes.
                if (baos.size() >= maxBytes) {
                    result = baos.toByteArray()
                } else {
                    var max = 100
                    var min = 0
                    var mid = 0
                    // 二分查找最接近目标大小的压缩质量
                    while (min < max) {
                        mid = (min + max) / 2
                        baos.reset()
                        source.compress(Bitmap.CompressFormat.JPEG, mid, baos)
                        val size = baos.size().toLong()
                        when {
                            size == maxBytes -> break
                            size > maxBytes -> max = mid - 1
                            else -> min = mid + 1
                        }
                    }
                    // If the last step lowered max, baos holds an oversized encoding, so it
                    // re-encodes at min. Example: 0..100, mid 50 too big gives max 49, 24 small
                    // gives min 25, 37 big gives max 36, 30 small gives min 31, 33 big gives max
                    // 32, 31 small gives min 32, so the loop ends and the quality-31 bytes stay.
                    if (max == mid - 1) {
                        baos.reset()
                        source.compress(Bitmap.CompressFormat.JPEG, min, baos)
                    }
                    result = baos.toByteArray()
                }
            }
            // Recycling waits until encoding is done, because compress still needs the pixels.
            if (isRecycleSource && !source.isRecycled) {
                source.recycle()
            }
            return result
        }
    }

    private fun getCompressByteArray(filePath: String, rotate: Float = 0f): ByteArray {
        val newSize = 800f
        val options = BitmapFactory.Options()
        // The first decode only reads the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        options.inJustDecodeBounds = false
        val w = options.outWidth
        val h = options.outHeight
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        var scale = 1
        // Strict comparisons mean a square image is never downsampled, while 3000x2000 gives scale
        // 3 from 3000 / 800 = 3.75 truncated.
        if (w > h && w > newSize) {
            // 如果宽度大的话根据宽度固定大小缩放
            scale = (w / newSize).toInt()
        } else if (w < h && h > newSize) {
            // 如果高度高的话根据高度固定大小缩放
            scale = (h / newSize).toInt()
        }
        options.inSampleSize = if (scale <= 0) 1 else scale
        var bitmap = BitmapFactory.decodeFile(filePath, options)
        if (rotate != 0f){
            val m = Matrix()
            // Rotates about the centre, and createBitmap with filtering returns a new bitmap
            // holding the rotated pixels.
            m.setRotate(rotate, bitmap.width / 2f, bitmap.height / 2f)
            bitmap =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
        }
        // The target is 300 * 1024 = 307200 bytes, and true lets compressByQuality recycle the
        // bitmap once encoding is done.
        return compressByQuality(bitmap, 300 * 1024L, true)
    }
}
