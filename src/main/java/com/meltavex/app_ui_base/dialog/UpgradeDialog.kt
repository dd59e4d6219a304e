/*
 * Shows an app-upgrade prompt as a Compose dialog on top of BaseDialog and starts the download
 * through Bugly's Beta API. show puts the upgrade details into a shared state and passes its
 * continuation to showWithContinuation. DialogContent reads that state to render the release
 * notes, the version name and the close icon. The button registers a download listener and then
 * starts the download. Listener callbacks write progress into remembered state, which relabels and
 * disables the button until the download finishes or fails. An upgradeType of 2 removes every way
 * of closing the dialog.
 */
package com.meltavex.app_ui_base.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltavex.app_ui_base.domain.model.UpgradeInfo
import com.meltavex.app_ui_base.theme.mainColor
import com.meltavex.app_ui_base.theme.mainTextColor
import com.meltavex.app_ui_base.theme.secondColor
import com.snowskunk.nas.server.R
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.download.DownloadListener
import com.tencent.bugly.beta.download.DownloadTask
import com.telvevel.base.ui.dialog.BaseDialog
import com.telvevel.base.ui.widget.CommonButton
import com.telvevel.base.ui.widget.click
import com.telvevel.base.ui.widget.image.ResImage
import com.telvevel.base.util.common.toast
import kotlin.coroutines.suspendCoroutine

class UpgradeDialog : BaseDialog<Int>() {

    /**
     * Held in Compose state so the content recomposes when show assigns it. It is null until show
     * runs, and the text then falls back to an empty release note.
     */
    private val upgradeInfo: MutableState<UpgradeInfo?> = mutableStateOf(null)

    @Composable
    override fun BoxScope.DialogContent() {
        val context = LocalContext.current
        // The width is the parent width minus 35dp on each side, and aspectRatio sets the height
        // to width / 0.77. For example, a 360dp-wide parent gives 290dp wide and about 377dp tall.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(horizontal = 35.dp)
                .aspectRatio(0.77f)
                .background(Color.White, RoundedCornerShape(3.dp))
        ) {
            // forced upgrades (type 2) cannot be closed
            if (upgradeInfo.value?.upgradeType != 2){
                // Drawn when no info is set or for any upgradeType other than 2.
                ResImage(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(34.dp)
                        .click {
                            // Ends the dialog with a null result, the only way this content closes
                            // it.
                            dismissByResult(null)
                        }
                        .padding(12.dp),
                    res = R.drawable.ic_close,
                    tintColor = mainColor
                )
            }
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(modifier = Modifier.height(25.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    ResImage(
                        Modifier
                            .padding(end = 5.dp)
                            .size(36.dp, 46.dp), R.drawable.ic_upgrade
                    )
                    Text(text = "App升级", color = mainTextColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(modifier = Modifier.height(50.dp))
                // weight(1F) gives the notes the space left between the header and the button.
                // verticalScroll lets long notes scroll inside that space instead of pushing the
                // button off the card.
                Text(
                    text = "版本更新内容:\n${upgradeInfo.value?.newFeature ?: ""}",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 27.dp)
                        .padding(bottom = 20.dp)
                        .weight(1F)
                        .verticalScroll(rememberScrollState()),
                    color = mainTextColor,
                    fontSize = 14.sp,
                )
                // These values are remembered in this composition, and the listener callbacks
                // below write to them from outside it.
                var isDownloading by remember {
                    mutableStateOf(false)
                }
                var percent: Int by remember {
                    mutableStateOf(0)
                }
                // While isDownloading is true the button shows the percentage, turns secondColor
                // and is disabled, so a second tap cannot start another download.
                CommonButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 17.dp)
                        .height(42.dp),
                    content = if (isDownloading) "正在下载${percent}%" else "升级到最新版本${upgradeInfo.value?.versionName}",
                    fontSize = 13.sp,
                    shape = RoundedCornerShape(3.dp),
                    bgColor = if (isDownloading) secondColor else mainColor,
                    enabled = !isDownloading,
                    onClick = {
                        Beta.registerDownloadListener(object : DownloadListener {
                            override fun onReceive(downloadTask: DownloadTask?) {
                                if (downloadTask == null){
                                    return
                                }
                                val total = downloadTask.totalLength
                                val current = downloadTask.savedLength
                                // The first operand is converted to Float so the division does not
                                // truncate to zero. For example, 3,000,000 saved of 12,000,000
                                // gives 0.25 × 100 = 25.
                                percent = (current * 1F / total * 100).toInt()
                            }

                            override fun onCompleted(downloadTask: DownloadTask?) {
                                // Registering null clears the listener. isDownloading stays true,
                                // so the button remains disabled after a successful download.
                                Beta.registerDownloadListener(null)
                            }

                            override fun onFailed(downloadTask: DownloadTask?, code: Int, message: String?) {
                                // A fixed fallback text is shown when the failure has no message.
                                context.toast(message ?: "请求失败")
                                Beta.registerDownloadListener(null)
                                // The button is enabled again, so the download can be retried.
                                isDownloading = false
                            }

                        })
                        Beta.startDownload()
                        isDownloading = true
                    }
                )
            }
        }
    }

    /**
     * The info is stored before showWithContinuation so the content has it when shown. Afterwards,
     * upgradeType 2 turns off back-press and outside-click dismissal, matching the hidden close
     * icon, so that case can be left only through code elsewhere.
     */
    suspend fun show(info: UpgradeInfo): Int? {
        return suspendCoroutine { continuation ->
            this.upgradeInfo.value = info
            showWithContinuation(continuation)
            this.dismissOnBackPressState.value = info.upgradeType != 2
            this.dismissOnClickOutsideState.value = info.upgradeType != 2
        }
    }
}
