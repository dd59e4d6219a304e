/*
 * Checks the shared widgets on their own: top bars, the help pop-up from the menu button, settings
 * rows and input rows. Most tests compose the widgets straight into the host. The help test runs
 * inside AppPage and common with a GraphActivity whose stored consent is set first, so the consent
 * gate stays closed. Text-less clickables are found with icons() and pressed with tap. The input
 * rows' EditText views are reached by walking the activity's view tree.
 */
package com.meltavex.app_ui_base.ui.widget

import android.app.Application
import android.content.Context
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.unit.dp
import androidx.core.view.allViews
import com.meltavex.app_ui_base.WithGraph
import com.meltavex.app_ui_base.graphActivity
import com.meltavex.app_ui_base.icons
import com.meltavex.app_ui_base.tap
import com.meltavex.app_ui_base.theme.MainTheme
import com.meltavex.app_ui_base.ui.ApplicationScreen
import com.meltavex.app_ui_base.ui.AppPage
import com.meltavex.app_ui_base.ui.common
import com.meltavex.app_ui_base.ui.widget.item.CommonItem
import com.meltavex.app_ui_base.ui.widget.item.ItemWithArrow
import com.meltavex.app_ui_base.ui.widget.item.ItemWithCheckIcon
import com.meltavex.app_ui_base.ui.widget.item.ItemWithSwitchButton
import com.meltavex.app_ui_base.util.AppPageController
import com.meltavex.app_ui_base.viewmodel.GlobalViewModel
import com.telvevel.base.ComposeHost
import com.telvevel.base.util.common.addBackPressCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WidgetsTest {

    @get:Rule
    val compose = ComposeHost()

    @Test
    fun topBarBackAndCloseButtonsPressBack() {
        // A default bar and one with backButtonStyle 1, each giving one text-less button.
        val host = compose.show { MainTheme(false) { Column { CommonTopBar("标题"); CommonTopBar("关闭", backButtonStyle = 1) } } }
        var backs = 0
        // Registered so that each back press from either bar is counted and handled here.
        host.activity.addBackPressCallback(5) { backs++; true }
        assertNotNull(host.nodeOrNull("标题"))
        val buttons = host.icons()
        // Exactly one button per bar.
        assertEquals(2, buttons.size)
        // The looper is idled after each tap so each press is handled before the next.
        buttons.forEach { host.tap(it); host.idle(500) }
        assertEquals(2, backs)
    }

    @Test
    fun helpPopOpensFromTheMenuAndItsItemsNavigate() {
        // Static state set before composing, so navigation from the pop-up takes place without
        // animation.
        AppPageController.anim = false
        val graph = graphActivity()
        // Consent was given earlier, so the agreement gate stays closed.
        GlobalViewModel(graph.getSharedPreferences("app", Context.MODE_PRIVATE)).agree()
        val host = compose.show {
            WithGraph(graph) { MainTheme(false) {
                AppPage(ApplicationScreen.NAS_MAIN) { screen ->
                    when (screen) {
                        ApplicationScreen.NAS_MAIN -> common(screen) {
                            val flag = remember { mutableStateOf(false) }
                            MenuButton(Modifier) { flag.value = true }
                            HelpPopInServer(flag)
                        }
                        ApplicationScreen.EXTRA_SETTING -> common(screen) { Text("设置页") }
                        else -> {}
                    }
                }
            } }
        }
        host.idle(600)
        assertNull(host.nodeOrNull("更多设置"))
        // Before the pop-up opens, the menu button is the page's only text-less clickable.
        assertEquals(1, host.icons().size)
        host.tap(host.icons().single())
        assertNotNull(host.nodeOrNull("使用帮助"))
        // The item leads to EXTRA_SETTING, and the pop-up is gone from the new page.
        host.click("更多设置")
        host.idle(1000)
        assertNotNull(host.nodeOrNull("设置页"))
        assertNull(host.nodeOrNull("更多设置"))
    }

    @Test
    fun itemsShowTheirTextsAndRunTheirClicks() {
        val clicks = mutableListOf<String>()
        val host = compose.show {
            MainTheme(false) {
                Column {
                    CommonItem(title = "版本更新", onClick = { clicks += "common" })
                    // This row has no arrow and no onClick.
                    CommonItem(title = "无箭头", arrow = false)
                    ItemWithArrow(title = "访问相机", hint = "拍摄照片", right = "已开启", onClick = { clicks += "arrow" })
                    // Disabled, so its click must not be recorded.
                    ItemWithCheckIcon(title = "文件夹", hint = "不可选", enable = false, onClick = { clicks += "check" })
                    ItemWithSwitchButton(title = "自动备份", isCheck = true) {}
                }
            }
        }
        // All three rows are clicked, and the looper is idled after each.
        listOf("版本更新", "访问相机", "文件夹").forEach { host.click(it); host.idle(600) }
        // Only the enabled rows ran their clicks, in the order they were clicked.
        assertEquals(listOf("common", "arrow"), clicks)
        // A row without an arrow is disabled unless enable is passed.
        assertTrue(SemanticsProperties.Disabled in host.node("无箭头").config)
        assertNotNull(host.nodeOrNull("已开启"))
        assertNotNull(host.nodeOrNull("拍摄照片"))
        assertNotNull(host.nodeOrNull("自动备份"))
    }

    @Test
    fun inputItemClearsItsTextAndTogglesThePassword() {
        val name = mutableStateOf("")
        val password = mutableStateOf("secret")
        val host = compose.show {
            MainTheme(false) {
                Column {
                    CommonInputItem(Modifier.height(40.dp), inputText = name.value, onValueChange = { name.value = it }, hint = "名称")
                    // The password input type makes this row's field start hidden and gives it a
                    // show/hide icon.
                    CommonInputItem(
                        Modifier.height(40.dp), inputText = password.value, onValueChange = { password.value = it },
                        inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                    )
                }
            }
        }
        // Destructured in view-tree order: the name row's field, then the password row's field.
        val (nameField, passwordField) = host.activity.window.decorView.allViews.filterIsInstance<EditText>().toList()
        assertEquals("名称", nameField.hint)
        assertEquals("secret", passwordField.text.toString())
        // While the name is empty it has no clear icon, so the only icon is the password toggle.
        assertEquals(1, host.icons().size)
        // Set on the Android view so that the change must come back through onValueChange into the
        // state.
        nameField.setText("闲云")
        host.idle(100)
        assertEquals("闲云", name.value)
        // The clear icon appears with the text and empties the field.
        host.tap(host.icons().first())
        host.idle(600)
        assertEquals("", name.value)
        assertEquals("", nameField.text.toString())
        assertTrue(passwordField.transformationMethod is PasswordTransformationMethod)
        // With the name cleared again, its icon is gone, so single() finds the password toggle;
        // tapping it shows the password.
        host.tap(host.icons().single())
        assertTrue(passwordField.transformationMethod is HideReturnsTransformationMethod)
    }
}
