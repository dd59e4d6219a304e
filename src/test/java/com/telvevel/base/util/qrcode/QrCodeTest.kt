/*
 * Generates a 300-pixel QR code with a logo and decodes it with ZXing. This checks that the
 * content survives the logo and that the logo bitmap is recycled afterwards.
 */
package com.telvevel.base.util.qrcode

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrCodeTest {

    @Test
    fun qrWithLogoDecodesToTheContent() {
        val logo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val qr = runBlocking { generateQrCode("http://127.0.0.1:8080/nas", 300, logoBitmap = logo) }!!
        val pixels = IntArray(300 * 300).also { qr.getPixels(it, 0, 300, 0, 0, 300, 300) }
        // The quiet zone that a reader needs is added around the code, as a screen would show it.
        val framed = IntArray(340 * 340) { Color.WHITE }
        // Each of the 300 rows is copied 20 pixels in from the left and 20 rows down, which
        // centres the code in the 340 by 340 white frame; for example, row 0 starts at index 20 *
        // 340 + 20 = 6820.
        for (y in 0 until 300) System.arraycopy(pixels, y * 300, framed, (y + 20) * 340 + 20, 300)
        val bitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(340, 340, framed)))
        assertEquals("http://127.0.0.1:8080/nas", QRCodeReader().decode(bitmap).text)
        // generateQrCode recycles the logo it is given, so a caller cannot draw that bitmap again
        // afterwards.
        assertEquals(true, logo.isRecycled)
    }
}
