/*
 * Draws a full-size settings page: a top bar, a 10 dp gap, then a vertical column of tappable
 * rows, each of which routes to another screen through the navigation controller obtained once at
 * the top of the composable.
 */
package com.meltavex.nas.server.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.meltavex.app_ui_base.ui.ApplicationScreen
import com.meltavex.app_ui_base.ui.widget.CommonTopBar
import com.meltavex.app_ui_base.ui.widget.item.CommonItem
import com.meltavex.app_ui_base.util.getNavController
import com.meltavex.app_ui_base.util.navigateTo
import com.meltavex.app_ui_base.util.navigateToAgreement
import com.meltavex.app_ui_base.util.navigateToPermission
import com.meltavex.app_ui_base.util.navigateToPersonInfoManagement
import com.meltavex.app_ui_base.util.navigateToPrivacy

@Composable
fun SettingScreen() {
    // Obtained once per composition and captured by every row's click lambda, so all rows navigate
    // with the same controller.
    val navController = getNavController()
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CommonTopBar(title = "更多设置")
        Spacer(Modifier.height(10.dp))
        // The first four rows call dedicated navigation helpers, while the last two pass an
        // ApplicationScreen entry's info to the generic navigateTo.
        CommonItem(title = "用户协议", onClick = { navigateToAgreement(navController) })
        CommonItem(title = "隐私条款", onClick = { navigateToPrivacy(navController) })
        CommonItem(title = "个人信息管理", onClick = { navigateToPersonInfoManagement(navController) })
        CommonItem(title = "申请使用权限", onClick = { navigateToPermission(navController) })
        CommonItem(title = "系统权限设置", onClick = { navigateTo(navController, ApplicationScreen.SYSTEM_PERMISSION_SETTING.info) })
        // This row passes a trailing lambda to CommonItem in addition to its click handler.
        CommonItem(title = "关于闲云NAS", onClick = { navigateTo(navController, ApplicationScreen.PAGE_ABOUT.info) }) {
            // Trailing content of the "about" item
        }
    }
}
