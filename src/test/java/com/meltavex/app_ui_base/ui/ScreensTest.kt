/*
 * Composes whole screens, and the app's navigation host, to check navigation, string arguments,
 * the consent gate and each screen's actions. Tests that go through AppPage and common wrap their
 * content in WithGraph with a GraphActivity, so the GlobalViewModel that common() needs comes from
 * that activity's "app" preferences. After each navigation the tests idle the looper for a fixed
 * time before checking the new page. Network use stays on the local machine: ImageServer serves
 * pictures, Bugly is pointed at a closed port, and the web screens are driven through the shadow
 * WebView's recorded loads.
 */
package com.meltavex.app_ui_base.ui

import android.app.Application
import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore
import android.provider.Settings
import android.webkit.WebView
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.core.view.allViews
import androidx.navigation.NavController
import androidx.navigation.navArgument
import com.meltavex.app_ui_base.ImageServer
import com.meltavex.app_ui_base.WithGraph
import com.meltavex.app_ui_base.graphActivity
import com.meltavex.app_ui_base.icons
import com.meltavex.app_ui_base.tap
import com.meltavex.app_ui_base.theme.MainTheme
import com.meltavex.app_ui_base.domain.use_case.CheckUpGradeUseCase
import com.meltavex.app_ui_base.ui.about.AboutScreen
import com.meltavex.app_ui_base.ui.feedback.FeedBackScreen
import com.meltavex.app_ui_base.ui.setting.SystemPermissionSettingScreen
import com.meltavex.app_ui_base.ui.web.WebScreen
import com.meltavex.app_ui_base.ui.wechat.OfficialGroupScreen
import com.meltavex.app_ui_base.ui.welcome.WelcomeScreen
import com.meltavex.app_ui_base.util.AppPageController
import com.meltavex.app_ui_base.util.getNavController
import com.meltavex.app_ui_base.util.navigateTo
import com.meltavex.app_ui_base.util.upgrade.UpGradeManager
import com.meltavex.app_ui_base.viewmodel.BaseViewModel
import com.meltavex.app_ui_base.viewmodel.GlobalViewModel
import com.meltavex.app_ui_base.waitFor
import com.snowskunk.nas.server.R
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.crashreport.CrashReport
import com.telvevel.base.ComposeHost
import com.telvevel.base.ui.widget.click
import com.telvevel.server_base.domain.user_case.grantAllFilesAccess
import java.io.ByteArrayOutputStream
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScreensTest {

    @get:Rule
    val compose = ComposeHost()

    @Before
    fun reset() {
        // Both are reached statically and outlive a test, so they are reset before every test.
        AppPageController.anim = false
        BaseViewModel.clear()
    }

    @Test
    fun appPageNavigatesAndTheAgreementGateRecordsConsent() {
        val graph = graphActivity()
        val host = compose.show {
            WithGraph(graph) {
                MainTheme(false) {
                    AppPage(ApplicationScreen.PAGE_SPLASH) { screen ->
                        when (screen) {
                            ApplicationScreen.PAGE_SPLASH -> common(screen) {
                                val nav = getNavController()
                                Text("闪屏", Modifier.click { navigateTo(nav, ApplicationScreen.NAS_MAIN.info) })
                            }
                            ApplicationScreen.NAS_MAIN -> common(screen) { Text("主页") }
                            else -> {}
                        }
                    }
                }
            }
        }
        // Lets the start page settle before the first check.
        host.idle(600)
        // The splash page doesn't check the agreement; the main page does.
        assertNull(host.nodeOrNull("个人信息保护指引"))
        // Clicking the splash text navigates to the main page, which does check consent, so the
        // gate appears there.
        host.click("闪屏")
        host.idle(1000)
        assertNotNull(host.nodeOrNull("主页"))
        assertNotNull(host.nodeOrNull("个人信息保护指引"))
        host.click("同意")
        host.idle(500)
        assertNull(host.nodeOrNull("个人信息保护指引"))
        val sp = graph.getSharedPreferences("app", Context.MODE_PRIVATE)
        // A fresh GlobalViewModel over the same preferences sees the consent, which shows that it
        // was stored and not only held in memory.
        assertTrue(GlobalViewModel(sp).agreement.value)
    }

    @Test
    fun stringArgumentsKeepReservedCharacters() {
        val host = compose.show {
            WithGraph(graphActivity()) {
                MainTheme(false) {
                    AppPage(ApplicationScreen.PAGE_SPLASH) { screen ->
                        when (screen) {
                            ApplicationScreen.PAGE_SPLASH -> common(screen) {
                                val nav = getNavController()
                                // The title holds &, # and ?, which have meaning inside a URI, so
                                // it checks that navigation passes the string through unaltered.
                                Text("闪屏", Modifier.click { navigateTo(nav, ApplicationScreen.COMMON_PAGE_WEB.info, mapOf("title" to "Q&A #1?")) })
                            }
                            // The argument has to be declared for common() to pass it to the page,
                            // with an empty default for when it is missing.
                            ApplicationScreen.COMMON_PAGE_WEB -> common(screen, listOf(navArgument("title") { defaultValue = "" })) {
                                Text("title:${it.arguments?.getString("title")}")
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
        host.idle(600)
        host.click("闪屏")
        host.idle(1000)
        assertNotNull(host.nodeOrNull("title:Q&A #1?"))
    }

    @Test
    fun aboutScreenOpensTheMarketAndChecksForUpgrades() {
        val app = RuntimeEnvironment.getApplication()
        // The port comes from a socket closed at once, so Bugly's requests go nowhere.
        CrashReport.setServerUrl("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/rqd/async")
        // Cleared so the wait below can tell when the screen's check registers its own listener.
        Beta.upgradeListener = null
        val useCase = CheckUpGradeUseCase(UpGradeManager(app))
        val host = compose.show { MainTheme(false) { AboutScreen("V1.0.3", "闲云NAS", R.drawable.ic_server_app_logo_1, useCase) } }
        assertNotNull(host.nodeOrNull("版本: V1.0.3"))
        host.click("去评分")
        // The rating button must start an activity whose data is the market URI for this app's
        // package.
        assertEquals("market://details?id=${app.packageName}", shadowOf(host.activity).nextStartedActivity.dataString)
        host.click("版本更新")
        // Bugly answers with no strategy: there is no newer version.
        host.waitFor { Beta.upgradeListener != null }
        // Calling the registered listener with a null strategy is how the test delivers the
        // no-newer-version answer.
        Beta.upgradeListener.onUpgrade(0, null, true, false)
        host.waitFor { ShadowToast.getTextOfLatestToast() == "已经是最新版本" }
    }

    @Test
    fun webScreenLoadsItsUrlAndStepsThroughItsHistory() {
        val host = compose.show { MainTheme(false) { WebScreen("帮助", "http://127.0.0.1/a") } }
        // The screen embeds exactly one WebView; single() fails if there is none or more than one.
        val web = host.activity.window.decorView.allViews.filterIsInstance<WebView>().single()
        val shadow = shadowOf(web)
        assertEquals("http://127.0.0.1/a", shadow.lastLoadedUrl)
        assertNotNull(host.nodeOrNull("帮助"))
        // Links opened in the page make the history that the bottom buttons walk.
        web.webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1/b")
        web.webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1/c")
        host.idle()
        // The last link followed is the page now loaded.
        assertEquals("http://127.0.0.1/c", shadow.lastLoadedUrl)
        // Sorted by left edge, the two icons are back and then forward; destructuring needs at
        // least two.
        val (back, forward) = host.icons().sortedBy { it.boundsInWindow.left }
        host.tap(back)
        assertEquals("http://127.0.0.1/b", shadow.lastLoadedUrl)
        // The looper is idled between taps so each step of the history finishes before the next.
        host.idle(600)
        host.tap(back) // the start page is in the history
        assertEquals("http://127.0.0.1/a", shadow.lastLoadedUrl)
        host.idle(600)
        host.tap(forward)
        host.idle(600)
        host.tap(forward)
        assertEquals("http://127.0.0.1/c", shadow.lastLoadedUrl)
        // a link to a page seen before: back leads to the page it was opened from
        web.webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1/a")
        host.idle(600)
        host.tap(back)
        assertEquals("http://127.0.0.1/c", shadow.lastLoadedUrl)
    }

    @Test
    fun feedBackScreenOpensTheSupportPageForTheDevice() {
        // The nick and open id are placed in the support page's query string.
        val host = compose.show { MainTheme(false) { FeedBackScreen(nick = "客厅", openId = "nas_1") } }
        val web = host.activity.window.decorView.allViews.filterIsInstance<WebView>().single()
        val start = shadowOf(web).lastLoadedUrl
        // The trailing & shows that more parameters follow these two.
        assertTrue(start.contains("?nickname=客厅&openid=nas_1&"))
        assertNotNull(host.nodeOrNull("帮助与反馈"))
        // the history starts at the support page, and a link back to it leads back to the link's page
        web.webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1/b")
        host.idle()
        val (back, forward) = host.icons().sortedBy { it.boundsInWindow.left }
        host.tap(back)
        assertEquals(start, shadowOf(web).lastLoadedUrl)
        host.idle(600)
        // Forward returns to the linked page, so the next link is opened from it.
        host.tap(forward)
        web.webViewClient.shouldOverrideUrlLoading(web, start)
        host.idle(600)
        host.tap(back)
        assertEquals("http://127.0.0.1/b", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun permissionScreenShowsTheGrantsAndOpensTheAppSettings() {
        // Granted before composing, so one permission row reads as granted while another still
        // reads as not granted.
        grantAllFilesAccess()
        val host = compose.show { MainTheme(false) { SystemPermissionSettingScreen() } }
        host.idle()
        assertNotNull(host.nodeOrNull("已开启"))
        assertNotNull(host.nodeOrNull("未开启"))
        // Clicking a row opens the system's details settings for this app.
        host.click("存储空间信息")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host.activity).nextStartedActivity.action)
    }

    @Test
    fun officialGroupScreenSavesTheQrImage() {
        val server = ImageServer()
        try {
            var saved: Bitmap? = null
            // the address may come after the screen
            var url by mutableStateOf<String?>(null)
            val host = compose.show { MainTheme(false) { OfficialGroupScreen(url) { saved = it } } }
            host.idle()
            // Set only after the first composition, so the screen must react to the late address.
            url = server.url
            // Each round clicks save again, and the loop ends at the first click that hands a
            // bitmap to the callback.
            host.waitFor {
                host.click("保存至本地")
                saved != null
            }
            host.idle()
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        } finally {
            server.stop()
        }
    }

    @Test
    fun welcomeScreenWalksThreeStepsThenLeaves() {
        val graph = graphActivity()
        // The QR picture saved from step 1 (the first image this test inserts).
        val saved = ByteArrayOutputStream()
        shadowOf(graph.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved)
        var nav: NavController? = null
        val host = compose.show {
            WithGraph(graph) {
                MainTheme(false) {
                    AppPage(ApplicationScreen.NAS_PAGE_WELCOME) { screen ->
                        when (screen) {
                            // The welcome page is told the page to open next and the label of its
                            // last button.
                            ApplicationScreen.NAS_PAGE_WELCOME -> common(screen) { WelcomeScreen(nextScreen = ApplicationScreen.NAS_MAIN.info, endText = "进入") }
                            ApplicationScreen.NAS_MAIN -> common(screen) { nav = getNavController(); Text("主页") }
                            else -> {}
                        }
                    }
                }
            }
        }
        host.idle(600)
        // Consent comes first; the close button is not shown until the steps begin.
        host.click("同意")
        assertNull(host.nodeOrNull("关闭"))
        host.click("开始")
        host.idle(600)
        assertNotNull(host.nodeOrNull("关闭"))
        host.click("点击显示下载二维码")
        // Saving writes the picture into the stream registered above.
        host.click("保存至本地")
        host.waitFor { ShadowToast.getTextOfLatestToast() == "保存成功" }
        assertTrue(saved.size() > 0)
        // The next step ends in the button that leaves the welcome page for the main page.
        host.click("下一步")
        host.idle(600)
        host.click("进入")
        host.idle(1000)
        assertNotNull(host.nodeOrNull("主页"))
        // The welcome page was dropped on the way.
        assertNull(nav!!.previousBackStackEntry)
    }
}
