/*
 * Shows a permission-request dialog whose icon, title and body text are chosen from an integer
 * type, and hands the user's choice back to a suspended caller. display writes the type and the
 * close-button flag into two state flows, then passes its continuation to showWithContinuation.
 * DialogContent collects those flows, so the content recomposes with whatever values display set.
 * Tapping the authorize button resolves the dialog with true, and the close icon, when shown,
 * resolves it with false, both through dismissByResult.
 */
package com.meltavex.app_ui_base.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltavex.app_ui_base.theme.mainColor
import com.meltavex.app_ui_base.theme.mainTextColor
import com.meltavex.app_ui_base.theme.secondTextColor
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.dialog.BaseDialog
import com.telvevel.base.ui.widget.click
import com.telvevel.base.ui.widget.image.ResImage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.coroutines.suspendCoroutine

class PermissionDialog : BaseDialog<Boolean>() {
    /**
     * Type codes accepted by display; TYPE_PHOTO and TYPE_UPLOAD_FILE share the same title and
     * icon and differ only in body text.
     */
    companion object {
        const val TYPE_FILE = 0
        const val TYPE_PHOTO = 1
        const val TYPE_CAMERA = 2
        const val TYPE_UPLOAD_FILE = 3
    }

    /**
     * Current dialog type, read by DialogContent; starts as TYPE_FILE until display overwrites it.
     */
    private val type = MutableStateFlow(TYPE_FILE)
    /**
     * Controls whether the close icon is drawn; false by default, so the authorize button is then
     * the only way out that this content offers.
     */
    private val enableClose = MutableStateFlow(false)

    @Composable
    override fun BoxScope.DialogContent() {
        val type = type.collectAsState().value
        val enableClose = enableClose.collectAsState().value
        // Any value outside 0..3 reaches the else branch and throws during composition, so
        // display(type = 4) fails when the content is first drawn rather than when display is
        // called.
        val title = when (type) {
            TYPE_FILE -> "需要获取你手机的文件存取权限"
            TYPE_PHOTO -> "请授权访问照片"
            TYPE_CAMERA -> "请授权访问相机"
            TYPE_UPLOAD_FILE -> "请授权访问照片"
            else -> {
                throw Exception("dialog类型错误:${type}(0, 1, 2)")
            }
        }
        val text = when (type) {
            TYPE_FILE -> "在私有云上存储及查看数据"
            TYPE_PHOTO -> "需要授权访问你的照片，才能将你的照片上传为头像"
            TYPE_CAMERA -> "需要授权访问你的相机，才能拍摄照片并上传为头像"
            TYPE_UPLOAD_FILE -> "需要授权访问你的照片，才能将你的照片上传到私有云"
            else -> {
                throw Exception("dialog类型错误:${type}(0, 1, 2)")
            }
        }
        val imageId = when (type) {
            TYPE_FILE -> R.drawable.ic_folder
            TYPE_PHOTO -> R.drawable.ic_photo
            TYPE_CAMERA -> R.drawable.ic_camera
            TYPE_UPLOAD_FILE -> R.drawable.ic_photo
            else -> {
                throw Exception("dialog类型错误:${type}(0, 1, 2)")
            }
        }
        Column(
            modifier = Modifier.align(Alignment.Center).size(240.dp, 260.dp).background(
                color = Color.White,
                shape = RoundedCornerShape(3.dp)
            ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 54dp header keeps its height even when the close icon is hidden, so the icon and
            // text below sit at the same place in both modes.
            Box(
                modifier = Modifier.fillMaxWidth().height(54.dp)
            ) {
                if (enableClose) {
                    ResImage(
                        res = R.drawable.ic_close,
                        modifier = Modifier.size(33.dp)
                            .click {
                                dismissByResult(false)
                            }
                            .padding(12.dp)
                            .align(Alignment.TopEnd),
                        tintColor = mainColor
                    )
                }
            }
            ResImage(
                res = imageId,
                contentScale = ContentScale.FillHeight,
                modifier = Modifier.height(50.dp)
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                modifier = Modifier.padding(horizontal = 13.dp),
                text = title,
                color = mainTextColor,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(9.dp))
            Text(
                modifier = Modifier.padding(horizontal = 13.dp),
                text = text,
                color = secondTextColor,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
            // Takes all leftover height in the fixed 260dp column, pinning the authorize button to
            // the bottom whatever the text length.
            Spacer(modifier = Modifier.weight(1f))
            Box(
                modifier = Modifier
                    .padding(horizontal = 30.dp, vertical = 26.dp)
                    .click { dismissByResult(true) },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "去授权",
                    color = Color(0xFF2E77ED),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }


    /**
     * Both arguments default, so display() shows the file-access variant without a close icon.
     */
    suspend fun display(
        type: Int = TYPE_FILE, enableClose: Boolean = false
    ): Boolean? = suspendCoroutine { continuation ->
        this.type.value = type
        this.enableClose.value = enableClose
        // The value later resumed through this continuation becomes the return value of display.
        this.showWithContinuation(continuation)
    }

}
