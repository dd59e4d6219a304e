/*
 * A Compose dialog shows a QR image above a heading and a save button, and suspends its caller
 * until the dialog closes. Each show overload stores the image source in the res and url fields,
 * then hands its coroutine continuation to showWithContinuation. DialogContent reads those fields
 * while composing, so they must be set before the dialog is shown. The save button dismisses with
 * the displayed image's bitmap, and the close icon dismisses with null.
 */
package com.meltavex.app_ui_base.dialog

import android.graphics.drawable.BitmapDrawable
import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import coil.compose.ImagePainter
import com.meltavex.app_ui_base.theme.mainColor
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.dialog.BaseDialog
import com.telvevel.base.ui.widget.CommonButton
import com.telvevel.base.ui.widget.click
import com.telvevel.base.ui.widget.image.ResImage
import com.telvevel.base.ui.widget.image.paintUrlImage
import kotlin.coroutines.suspendCoroutine

class QRCodeDialog : BaseDialog<Bitmap>() {

    /**
     * Set by show(Int) and cleared by show(url); the image is the resource when set, else the url.
     */
    private var res : Int? = null
    /**
     * Read only when res is null. show(Int) leaves the old value in place, but res then takes
     * precedence over it.
     */
    private var url : String = ""

    @Composable
    override fun BoxScope.DialogContent() {

        val context = LocalContext.current
        // QR code size in pixels (currently not used)
        val qrSizePx = with(LocalDensity.current) { 171.dp.toPx() }
        // Receives the resource id when one is set, otherwise the url string, so one painter
        // serves both sources. The save button reads this painter's state again to get the loaded
        // image.
        val painter = paintUrlImage(res ?: url)
        // A white, rounded card 288dp wide, centered in the dialog. The close icon is declared
        // after the Column, so it draws on top of the card's top-right corner.
        Box(
            modifier = Modifier
                .align(alignment = Alignment.Center)
                .width(288.dp)
                .background(Color.White, RoundedCornerShape(9.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier = Modifier.align(Alignment.TopCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ){
                Text(
                    text = "请使用闲置手机\n扫码下载",
                    color = mainColor,
                    fontSize = 23.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 34.dp)
                )
                // Crop scales the image to fill the 171dp square, which can trim its edges.
                Image(
                    painter,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(top = 28.dp)
                        .size(171.dp),
                    contentScale = ContentScale.Crop,
                )
                // The horizontal padding comes after fillMaxWidth, so the button is 288 - 2 × 42 =
                // 204dp wide.
                CommonButton(
                    modifier = Modifier
                        .padding(top = 19.dp, bottom = 36.dp)
                        .fillMaxWidth()
                        .padding(horizontal = 42.dp)
                        .height(42.dp),
                    bgColor = mainColor,
                    content = "保存至本地",
                    fontSize = 17.sp,
                ) {
                    // The save result is the drawable's bitmap: the resource's, or the loaded url
                    // image's. It is null while the url image has not loaded or when the drawable
                    // is not a BitmapDrawable, such as a vector.
                    dismissByResult(
                        ((res?.let { ContextCompat.getDrawable(context, it) }
                            ?: (painter.state as? ImagePainter.State.Success)?.result?.drawable)
                                as? BitmapDrawable)?.bitmap
                    )
                }
            }
            // Because click comes before padding, the whole 38dp square responds to taps. The 12dp
            // padding on each side leaves 14dp for the icon itself.
            ResImage(
                modifier = Modifier
                    .size(38.dp)
                    .click(
                        ripple = false,
                        onClick =  { dismissByResult(null) })
                    .padding(12.dp)
                    .align(Alignment.TopEnd),
                res = R.drawable.ic_close,
                tintColor = mainColor,
            )
        }
    }

    override fun onDismiss() {
        super.onDismiss()
    }


    /**
     * Suspends until the dialog is dismissed. suspendCoroutine throws if the continuation is
     * resumed more than once.
     */
    suspend fun show(@DrawableRes drawableRes: Int) : Bitmap? = suspendCoroutine { continuation ->
        res = drawableRes
        showWithContinuation(continuation)
    }

    suspend fun show(url : String) : Bitmap? = suspendCoroutine { continuation ->
        this.url = url
        // Cleared so that a resource left over from an earlier show(Int) call does not override
        // the new url.
        res = null
        showWithContinuation(continuation)
    }
}
