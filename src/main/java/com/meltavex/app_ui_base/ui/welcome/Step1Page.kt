/*
 * Draws the first onboarding page as one full-screen Box of texts, the supplied launcher icon and
 * a tappable link, each placed by a fixed top offset. Offsets and font sizes are multiplied by
 * factors chosen from the screen width. The page fades and scales in or out as visible changes. A
 * tap on the link finds the dialogs registered on the hosting Activity, shows the QR dialog and,
 * if that returns a bitmap, saves it through SaveImageToLocalUseCase inside the loading dialog's
 * request.
 */
package com.meltavex.app_ui_base.ui.welcome

import android.app.Activity
import androidx.annotation.DrawableRes
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltavex.app_ui_base.dialog.QRCodeDialog
import com.meltavex.app_ui_base.domain.use_case.SaveImageToLocalUseCase
import com.meltavex.app_ui_base.theme.mainColor
import com.meltavex.app_ui_base.widget.CommonPreView
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.dialog.LoadingDialog
import com.telvevel.base.ui.dialog.getDialogs
import com.telvevel.base.ui.widget.click
import com.telvevel.base.ui.widget.image.ResImage
import com.telvevel.base.util.common.toast

@Composable
fun Step1Page(@DrawableRes launcherIcon: Int, visible: Boolean) {
    val context = LocalContext.current

    // Calculate scale factors based on screen width
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // The threshold is inclusive, so a 360dp-wide screen counts as small and gets both small
    // factors. At 412dp both factors stay 1f, so for example the icon is 151dp square.
    val isSmallScreen = screenWidthDp <= 360
    val scaleFactor = if (isSmallScreen) dpSmallScale else 1f
    val textScaleFactor = if (isSmallScreen) spSmallScale else 1f

    // get dialogs
    val activity = context as? Activity
    // The as? cast yields null when the context is not an Activity. Both dialog lookups are then
    // null, and tapping the link does nothing.
    val qrCodeDialog =
        activity?.getDialogs()?.allDialogs?.firstOrNull { it is QRCodeDialog } as? QRCodeDialog

    val loadingDialog =
        activity?.getDialogs()?.allDialogs?.firstOrNull { it is LoadingDialog } as? LoadingDialog
    // 动画状态
    val alpha = animateFloatAsState(if (visible) 1f else 0f).value

    // Each child runs its own animateFloatAsState from 0 to 1 for its scale, alongside this
    // box-wide alpha, so the page both fades and grows when visible becomes true.
    Box(modifier = Modifier
        .fillMaxSize()
        .alpha(alpha)
    ) {
        Text(
            "第1步：",
            modifier = Modifier
                .padding(start = (48 * scaleFactor).dp, top = 90.dp)
                .scale(animateFloatAsState(if (visible) 1f else 0f).value),
            fontWeight = FontWeight.Bold,
            fontSize = (30 * textScaleFactor).sp,
            color = Color(0xFF5C5C5C)
        )
        Text(
            "找一台闲置手机",
            modifier = Modifier
                .padding(start = (48 * scaleFactor).dp, top = (150 * scaleFactor).dp)
                .scale(animateFloatAsState(if (visible) 1f else 0f).value),
            fontWeight = FontWeight.Bold,
            fontSize = (40 * textScaleFactor).sp,
            color = mainColor
        )
        // Top padding is applied before fillMaxWidth and horizontal padding after it, so this text
        // wraps between equal side margins instead of starting at a left offset like the headings.
        Text(
            "安装“闲云NAS”App\n并连接WiFi，作为本地存储的NAS设备",
            modifier = Modifier
                .padding(top = (218 * scaleFactor).dp)
                .fillMaxWidth()
                .padding(horizontal = (48 * scaleFactor).dp)
                .scale(animateFloatAsState(if (visible) 1f else 0f).value),
            fontWeight = FontWeight.Bold,
            fontSize = (30 * textScaleFactor).sp,
            color = Color(0xFF5C5C5C)
        )
        // Only the icon and the Column below are centred; the texts above sit at the Box's default
        // top-start corner.
        ResImage(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = (385 * scaleFactor).dp)
                .size((151 * scaleFactor).dp)
                .scale(animateFloatAsState(if (visible) 1f else 0f).value),
            res = launcherIcon
        )

        Column(modifier = Modifier
            .padding(top = (550 * scaleFactor).dp)
            .align(Alignment.TopCenter)
            .scale(animateFloatAsState(if (visible) 1f else 0f).value),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                "可在各大应用市场下载”闲云NAS“App",
                fontWeight = FontWeight.Bold,
                fontSize = 12.sp,
                color = Color(0xFFA4A4A4)
            )
            Spacer(modifier = Modifier.height(5.dp))
            Text(
                "点击显示下载二维码",
                fontWeight = FontWeight.Bold,
                fontSize = 12.sp,
                color = mainColor,
                modifier = Modifier.click {
                    // The value returned by show is used as the bitmap to save. A null result, or
                    // a missing dialog, skips saving and shows no toast.
                    val bitmap = qrCodeDialog?.show(R.drawable.qr_code_nas)
                    bitmap?.let {
                        try {
                            // The save runs as the block given to startRequest and writes to a
                            // fixed file name. An exception thrown out of startRequest is caught
                            // and becomes the failure toast; otherwise the success toast follows.
                            loadingDialog?.startRequest(block = {
                                SaveImageToLocalUseCase(context).invoke(bitmap, "nas_server_download.jpg")
                            })
                            context.toast("保存成功")
                        } catch (e: Exception) {
                            context.toast("保存失败")
                        }
                    }
                }
            )
        }
    }
}

@Composable
@Preview
fun PreviewStep1Page() {
    // Previews with visible set to true so the alpha and scales animate to 1, and passes the QR
    // drawable as the launcher icon.
    CommonPreView(true) {
        Step1Page(launcherIcon = R.drawable.qr_code_nas, visible = true)
    }
}
