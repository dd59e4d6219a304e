package com.meltavex.app_ui_base.ui.about

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.insets.navigationBarsPadding
import com.meltavex.app_ui_base.dialog.UpgradeDialog
import com.meltavex.app_ui_base.domain.use_case.CheckUpGradeUseCase
import com.meltavex.app_ui_base.theme.mainTextColor
import com.meltavex.app_ui_base.theme.secondTextColor
import com.meltavex.app_ui_base.ui.widget.CommonTopBar
import com.meltavex.app_ui_base.ui.widget.item.CommonItem
import com.telvevel.base.ui.dialog.LoadingDialog
import com.telvevel.base.ui.dialog.getDialogs
import com.telvevel.base.ui.widget.image.ResImage
import com.telvevel.base.util.common.toast

@Composable
fun AboutScreen(
    version: String,
    appName: String,
    @DrawableRes appIcon: Int,
    checkUpGradeUseCase: CheckUpGradeUseCase?
) {

    val context = LocalContext.current
    // When the context is not an Activity, the safe cast yields null, so both dialog lookups below
    // are null too.
    val activity = context as? Activity
    val dialogs = activity?.getDialogs()?.allDialogs
    // Only the first dialog of each type is taken; any further instances are ignored.
    val loadingDialog = dialogs?.firstOrNull { it is LoadingDialog } as? LoadingDialog
    val updateDialog = dialogs?.firstOrNull { it is UpgradeDialog } as? UpgradeDialog

    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CommonTopBar("关于$appName")
        ResImage(
            modifier = Modifier
                .padding(top = 50.dp)
                .size(132.dp),
            res = appIcon,
        )
        Text(
            modifier = Modifier.padding(top = 14.dp),
            text = appName,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            color = mainTextColor
        )
        Text(
            modifier = Modifier.padding(top = 7.dp, bottom = 20.dp),
            text = "版本: $version",
            fontSize = 13.sp,
            color = secondTextColor
        )

        CommonItem(title = "去评分", onClick = {
            try {
                // The market scheme plus the application's package name points the market app at
                // this app's own details page.
                val uri = Uri.parse(
                    "market://details?id=${
                        context.applicationContext
                            .packageName
                    }"
                )
                val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                    // NEW_TASK lets the start go through even when the context is not an Activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            } catch (e: Exception) {
                // Reached when startActivity throws, for example when no app handles the market
                // URI; the toast says no app market is installed.
                context.toast("您的手机未安装应用市场")
            }
        })

        CommonItem(title = "版本更新", onClick = {
            try {
                val result =
                    loadingDialog?.startRequest {
                        checkUpGradeUseCase?.invoke()
                    }
                // A null result comes from a missing loading dialog, a missing use case, or the
                // use case returning null; all three show the "already the latest version" toast.
                if (result == null) {
                    context.toast("已经是最新版本")
                    return@CommonItem
                }
                // Without a registered upgrade dialog, a non-null result is dropped with no
                // feedback to the user.
                updateDialog ?: return@CommonItem
                updateDialog.show(result)
            } catch (e: Exception) {
                // Any exception from the request or from showing the dialog ends in a "request
                // failed" toast.
                context.toast("请求失败")
            }
        })

        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = "示例工作室 版权所有",
            color = secondTextColor,
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )
        Text(
            modifier = Modifier
                .navigationBarsPadding()
                .padding(top = 4.dp, bottom = 23.dp),
            text = "Copyright © 2022 Example Studio. All Right Reserved.",
            color = secondTextColor,
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )
    }

}
