/*
 * Helpers that each open the shared web page screen with a fixed title and document address. They
 * go through navigateTo, so both values become URL-encoded query parameters. Each call is ignored
 * while another navigation is inside its 500 ms guard.
 */
package com.meltavex.app_ui_base.util

import androidx.navigation.NavController
import com.meltavex.app_ui_base.ui.ApplicationScreen

/**
 * 导航到"申请使用权限"页面
 * @param controller NavController
 */
fun navigateToPermission(controller: NavController?) {
    // A null controller makes this a no-op, because navigateTo returns at once.
    navigateTo(
        controller,
        ApplicationScreen.COMMON_PAGE_WEB.info,
        mapOf(
            "title" to "申请使用权限",
            "web_url" to "http://www.docs-site.example/docs/app-permission"
        )
    )
}

/**
 * 导航到"个人信息管理"页面
 * @param controller NavController
 */
fun navigateToPersonInfoManagement(controller: NavController?) {
    navigateTo(
        controller,
        ApplicationScreen.COMMON_PAGE_WEB.info,
        mapOf(
            "title" to "个人信息管理",
            "web_url" to "http://www.docs-site.example/docs/information-gathering"
        )
    )
}

/**
 * 导航到"隐私政策"页面
 * @param controller NavController
 */
fun navigateToPrivacy(controller: NavController?) {
    navigateTo(
        controller,
        ApplicationScreen.COMMON_PAGE_WEB.info,
        mapOf(
            "title" to "隐私政策",
            "web_url" to "http://www.docs-site.example/docs/privacy-policies"
        )
    )
}

/**
 * Opens the user agreement document in the same way, with title and web_url appended to the web
 * screen route.
 */
fun navigateToAgreement(controller: NavController?) {
    navigateTo(
        controller,
        ApplicationScreen.COMMON_PAGE_WEB.info,
        mapOf(
            "title" to "用户协议",
            "web_url" to "http://www.docs-site.example/docs/user-agreement"
        )
    )
}
