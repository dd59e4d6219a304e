/*
 * Shows a screen with a title, a welcome line, a QR code image loaded from url, and a button that
 * saves that image. The image is fetched twice: paintUrlImage loads it for display, and the Coil
 * image loader loads it again inside a LaunchedEffect, which keeps the result as an ImageBitmap in
 * remembered state. The save button reads that state, converts it back to an Android Bitmap,
 * passes it to the caller's saveQRCode, then shows a toast. Until the effect has produced a
 * bitmap, pressing the button does nothing.
 */
package com.meltavex.app_ui_base.ui.wechat

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.LocalImageLoader
import coil.request.ImageRequest
import com.meltavex.app_ui_base.theme.mainColor
import com.meltavex.app_ui_base.ui.widget.CommonTopBar
import com.telvevel.base.ui.widget.CommonButton
import com.telvevel.base.ui.widget.image.paintUrlImage
import com.telvevel.base.util.common.toast
import timber.log.Timber

@Composable
fun OfficialGroupScreen(
    url: String?,
    saveQRCode: suspend (Bitmap) -> Unit
) {
    val context = LocalContext.current
    val imageLoader = LocalImageLoader.current
    // Stays null until the effect below stores a loaded image; remember keeps the value across
    // recompositions, so the button always reads the latest one.
    val bitmap = remember { mutableStateOf<ImageBitmap?>(null) }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CommonTopBar(title = "官方群聊")
        Text(
            text = "欢迎加入闲云的官方群聊，提出宝贵意见",
            modifier = Modifier.padding(top = 30.dp),
            color = Color(0xFF959595),
            fontSize = 17.sp
        )

        // Load the QR code image separately so it can be saved as a bitmap
        LaunchedEffect(key1 = context, key2 = url) {
            // A null url ends the effect at once and leaves bitmap unchanged, so saving has
            // nothing to work with.
            url ?: return@LaunchedEffect
            val request = ImageRequest.Builder(context).data(url).build()
            // Suspends until Coil finishes the request; a failed load still returns a result,
            // whose drawable may be null.
            val result = imageLoader.execute(request)
            Timber.tag("TAG_TEST").d("result: ${result.request.data} -> ${result.drawable}")
            // Only a BitmapDrawable yields a bitmap; any other drawable type, or none at all,
            // stores null, which also clears an image from an earlier url.
            bitmap.value = (result.drawable as? BitmapDrawable)?.bitmap?.asImageBitmap()
        }

        Column(
            modifier = Modifier
                .padding(top = 25.dp)
                .padding(horizontal = 23.dp)
                .fillMaxWidth()
                .aspectRatio(0.78f)
                .clip(shape = RoundedCornerShape(9.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Uses its own request, so the picture can show on screen even while the bitmap kept
            // for saving is still null.
            Image(
                painter = paintUrlImage(url),
                contentDescription = "官方群聊",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        CommonButton(
            modifier = Modifier
                .padding(top = 42.dp)
                .fillMaxWidth()
                .padding(horizontal = 48.dp)
                .height(42.dp),
            bgColor = mainColor,
            content = "保存至本地", fontSize = 17.sp
        ) {
            // Returning here skips both the save and the toast when no bitmap has been loaded yet.
            val qrcodeBitmap = bitmap.value?.asAndroidBitmap() ?: return@CommonButton
            saveQRCode.invoke(qrcodeBitmap)
            // Reached only after saveQRCode returns; if it throws, this toast is never shown.
            context.toast(content = "保存成功")
        }
    }
}
