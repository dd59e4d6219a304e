/*
 * Shows each dialog from the activity's dialog registry and checks the value its suspending show
 * or display call resumes with. Each test fetches its dialog from the lazily shown host. It starts
 * the call with start, which launches it in the activity's lifecycle scope and hands back a
 * Pending. It then clicks text or taps a text-less node in the semantics tree and reads the
 * Pending straight afterwards. done separates a call that answered null from one that has not
 * answered.
 */
package com.meltavex.app_ui_base.dialog

import android.app.Application
import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import com.meltavex.app_ui_base.ImageServer
import com.meltavex.app_ui_base.domain.model.UpgradeInfo
import com.meltavex.app_ui_base.icons
import com.meltavex.app_ui_base.smallestIcon
import com.meltavex.app_ui_base.start
import com.meltavex.app_ui_base.tap
import com.meltavex.app_ui_base.theme.MainTheme
import com.meltavex.app_ui_base.waitFor
import com.snowskunk.nas.server.R
import com.telvevel.base.ComposeHost
import com.telvevel.base.ui.dialog.ComposeDialogs
import com.telvevel.base.ui.dialog.getDialogs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class DialogsTest {

    @get:Rule
    val compose = ComposeHost()

    /**
     * Composed on first use of host, which in the alert test comes only after its registerDialog
     * call.
     */
    private val host by lazy { compose.show { MainTheme(false) {} } }
    /**
     * The !! fails the test at once if the dialog type is not registered on the activity.
     */
    private inline fun <reified T> dialog(): T = host.activity.getDialogs().getDialog<T>()!!

    @Test
    fun alertDialogAnswersLeftAndRight() {
        // The application registers AlertDialog; the other dialogs come with MainTheme.
        ComposeDialogs.registerDialog(AlertDialog::class.java)
        val dialog = dialog<AlertDialog>()
        // The same dialog object is shown twice, first answered from its right text and then from
        // its left.
        val right = host.start { dialog.show("提示", "内容", leftText = "取消", rightText = "好的") }
        assertNotNull(host.nodeOrNull("内容"))
        host.click("好的")
        assertEquals(AlertDialog.RESULT_RIGHT, right.value)
        val left = host.start { dialog.show("提示", "内容", leftText = "取消", rightText = "好的") }
        host.click("取消")
        assertEquals(AlertDialog.RESULT_LEFT, left.value)
        // Once the second call is answered, its content is gone.
        assertNull(host.nodeOrNull("内容"))
    }

    @Test
    fun inputDialogReturnsTypedTextPresetOrNull() {
        val dialog = dialog<InputDialog>()
        // Each call shows the dialog again with the preset text, giving three rounds: typed, left
        // untouched, and cancelled.
        fun show() = host.start { dialog.show(AnnotatedString("修改NAS名称"), "旧名", leftText = "取消", rightText = "确定") }
        val typed = show()
        // The text field is the first node that accepts SetText, and setting text through that
        // action stands in for typing.
        val field = host.nodes().first { SemanticsActions.SetText in it.config }
        field.config[SemanticsActions.SetText].action!!(AnnotatedString("新名"))
        // Idled so the new text is in the field's state before confirming.
        host.idle()
        host.click("确定")
        assertEquals("新名", typed.value)
        val preset = show()
        host.click("确定")
        assertEquals("旧名", preset.value)
        val cancelled = show()
        host.click("取消")
        // done proves the cancel resumed the call, so the null below is its answer and not a call
        // still waiting.
        assertTrue(cancelled.done)
        assertNull(cancelled.value)
    }

    @Test
    fun permissionDialogAnswersAuthoriseOrClose() {
        val dialog = dialog<PermissionDialog>()
        val authorise = host.start { dialog.display(PermissionDialog.TYPE_CAMERA) }
        assertNotNull(host.nodeOrNull("请授权访问相机"))
        host.click("去授权")
        assertEquals(true, authorise.value)
        // enableClose adds the close icon, which smallestIcon then finds as the smallest text-less
        // clickable; closing answers false, where authorising answered true.
        val closed = host.start { dialog.display(PermissionDialog.TYPE_FILE, enableClose = true) }
        assertNotNull(host.nodeOrNull("需要获取你手机的文件存取权限"))
        host.tap(host.smallestIcon())
        assertEquals(false, closed.value)
    }

    @Test
    fun qrCodeDialogSavesTheResourceOrTheUrlImage() {
        val dialog = dialog<QRCodeDialog>()
        // Shown from a resource id, so no network is involved; saving must yield a non-null value.
        val fromRes = host.start { dialog.show(R.drawable.qr_code_nas) }
        host.click("保存至本地")
        assertNotNull(fromRes.value)
        val server = ImageServer()
        try {
            val fromUrl = host.start { dialog.show(server.url) }
            // Polls, for at most about 5 s, until the dialog has requested the image from the
            // loopback server, calling host.bitmap() on each round.
            host.waitFor { host.bitmap(); server.hits > 0 }
            // About half a second more of sleeping and idling lets the fetched image reach the
            // dialog before the save button is pressed.
            repeat(10) { Thread.sleep(50); host.idle(50) }
            host.click("保存至本地")
            // The !! fails if saving answered null; the value must be a Bitmap with a non-zero
            // width.
            val bitmap: Bitmap = fromUrl.value!!
            assertTrue(bitmap.width > 0)
            // The close icon answers null.
            val closed = host.start { dialog.show(server.url) }
            host.tap(host.smallestIcon())
            assertTrue(closed.done)
            assertNull(closed.value)
        } finally {
            server.stop()
        }
    }

    @Test
    fun bottomActionDialogAnswersTheIndexOrMinusOne() {
        val dialog = dialog<BottomActionDialog>()
        // The answer is the clicked item's index in the array, so the second item gives 1.
        val share = host.start { dialog.show(arrayOf("保存", "分享")) }
        host.click("分享")
        assertEquals(1, share.value)
        host.idle(500)
        val cancel = host.start { dialog.show(arrayOf("保存")) }
        // The cancel row is not one of the array's items, so pressing it answers -1.
        host.click("取消")
        assertEquals(-1, cancel.value)
    }

    @Test
    fun upgradeDialogShowsTheReleaseAndClosesUnlessForced() {
        val dialog = dialog<UpgradeDialog>()
        // Only the sixth argument varies, with 1 for a normal upgrade and 2 for a forced one; the
        // content and version name appear in the labels checked below.
        fun info(type: Int) = UpgradeInfo("1", "t", "修复问题", 0, 0, type, 1, 0, 104, "1.0.4", null, null, 0, null)
        val closed = host.start { dialog.show(info(1)) }
        assertNotNull(host.nodeOrNull("版本更新内容:\n修复问题"))
        assertNotNull(host.nodeOrNull("升级到最新版本1.0.4"))
        // Counted with the close icon present, so the forced case can be shown to have exactly one
        // icon fewer.
        val icons = host.icons().size
        host.tap(host.smallestIcon())
        assertTrue(closed.done)
        assertNull(closed.value)
        // A forced upgrade has no close icon and ignores the back key.
        val forced = host.start { dialog.show(info(2)) }
        assertEquals(icons - 1, host.icons().size)
        // Sent through the dispatcher as the system back key would be; the forced dialog must stay
        // shown and its call unanswered.
        host.activity.onBackPressedDispatcher.onBackPressed()
        host.idle()
        assertFalse(forced.done)
        assertTrue(dialog.isShow)
        // a failed download lets the user try again
        host.click("升级到最新版本1.0.4")
        // Pressing upgrade replaces the button with a progress label that starts at 0%.
        assertNotNull(host.nodeOrNull("正在下载0%"))
        com.tencent.bugly.beta.global.e.b.t.onFailed(null, 1, "网络错误") // where Bugly keeps the registered listener
        host.idle()
        assertNotNull(host.nodeOrNull("升级到最新版本1.0.4"))
    }
}
