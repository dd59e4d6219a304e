/*
 * Encodes a string as a square black-and-white QR bitmap on the IO dispatcher and can paint a logo
 * over its centre. generateQrCode turns the ZXing bit matrix into pixels, then addLogo copies that
 * bitmap and draws the logo scaled to at most 30% of each side. Failures are logged and yield
 * null, and the logo is recycled afterwards when requested.
 */
package com.telvevel.base.util.qrcode

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.math.max

private fun addLogo(qrCodeBitmap: Bitmap, logoBitmap: Bitmap?): Bitmap {
    // Without a logo the matrix bitmap itself is returned, not a copy.
    if (logoBitmap == null) return qrCodeBitmap
    val outW = qrCodeBitmap.width
    val outH = qrCodeBitmap.height
    val inWidth = logoBitmap.width
    val inHeight = logoBitmap.height
    val resultBitmap = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)

    val canvas = Canvas(resultBitmap)

    //画qrCodeBitmap
    canvas.drawBitmap(qrCodeBitmap, 0f, 0f, null)

    //画logoBitmap
    canvas.save()

    // 缩放一下logo的绘制，别占前面qrCodeBitmap画的太多
    val target = 0.3f
    // Scale so the larger overflow fits: a 500×500 code with a 300×200 logo gives max(300/150,
    // 200/150) = 2, so value is 0.5 and the logo draws as 150×100.
    val value = 1f / max(inWidth / (outW * target), inHeight / (outH * target))
    Timber.tag("TEST").d("outW:${outW}, inWidth:${inWidth}, target:$target, value:$value")

    // The logo is positioned centred at its full size, and scaling about the bitmap centre keeps
    // it centred while shrinking it.
    canvas.scale(value, value, outW / 2f, outH / 2f)

    canvas.drawBitmap(
        logoBitmap,
        (outW - inWidth) / 2f,
        (outH - inHeight) / 2f,
        null
    )

    canvas.restore()
    return resultBitmap
}

/**
 * 生成二维码
 *
 * @param content 二维码内容
 * @param size    尺寸
 * @param logoBitmap 绘制在二维码中心的logo
 * @param recycleLogoBitmap 结束后是否回收logoBitmap
 */
suspend fun generateQrCode(
    content: String?,
    size: Int,
    logoWidth: Int = (size * 0.3f).toInt(),
    logoHeight: Int = (logoWidth * 0.2f).toInt(),
    logoBitmap: Bitmap? = null,
    recycleLogoBitmap: Boolean = true
): Bitmap? = withContext(Dispatchers.IO) {
    //二维码内容为空则直接返回
    if (content == null) return@withContext null
    var qrCodeBitmap: Bitmap? = null
    try {
        // 配置参数
        val hints = mapOf(
            EncodeHintType.MARGIN to 0,
            EncodeHintType.ERROR_CORRECTION to "H",
            EncodeHintType.CHARACTER_SET to "UTF-8"
        )
        // 创建 QRCodeWriter 对象
        val writer = QRCodeWriter()
        // 生成二维码矩阵
        val bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        //构造一个size*size一维数组
        val pixelArray = IntArray(size * size)
        // Row-major layout matching setPixels with stride size: with size 4, index 6 is x 2, y 1.
        for (i in pixelArray.indices) {
            val x: Int = i % size
            val y: Int = i / size
            //循环赋值，储存二维码像素
            pixelArray[i] = if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
        }
        val matrixBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        // 设置像素
        matrixBitmap.setPixels(pixelArray, 0, size, 0, 0, size, size)
        Timber.tag("APP").d("test==========> 合成二维码完成")
        qrCodeBitmap = addLogo(matrixBitmap, logoBitmap)
    } catch (e: Exception) {
        e.printStackTrace()
        Timber.tag("APP").d("test==========> 合成二维码失败: ${e.message}")
    } finally {
        try {
            // Runs on success and failure; the logo has already been drawn into the result, so
            // recycling it here comes after addLogo.
            if (recycleLogoBitmap) logoBitmap?.recycle()
        } catch (e: Exception) {
            //ignore
        }
    }
    qrCodeBitmap
}
