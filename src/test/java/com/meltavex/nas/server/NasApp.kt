@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package com.meltavex.nas.server

import android.content.ComponentName
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.widget.EditText
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.core.view.allViews
import app.di.AppComponent
import com.meltavex.app_ui_base.util.AppPageController
import com.meltavex.app_ui_base.viewmodel.BaseViewModel
import com.meltavex.nas.server.app.ServerApplication
import com.telvevel.cloud.CloudStandIn
import com.telvevel.server_base.ServerService
import com.telvevel.server_base.domain.user_case.grantAllFilesAccess
import com.telvevel.server_base.domain.user_case.mountSharedStorage
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity

/** A free port on this machine. */
fun freePort(): Int = ServerSocket(0).use { it.localPort }

/**
 * The app as the start command runs it: ServerApplication and MainActivity under Robolectric, with
 * ServerService bound as the system binds it. The cloud stand-in runs beside it, every address the
 * app reaches is on this machine, and the screen goes to [screen] whenever it changes. Between
 * steps it does what the system and a user who says yes would do: it grants the permissions and
 * the all-files access the app asks for, and taps "同意" and "去授权".
 */
class NasApp(private val screen: File? = File("target/screen.png"), val cloud: CloudStandIn? = CloudStandIn(freePort())) {
    val app = RuntimeEnvironment.getApplication() as ServerApplication
    val component get() = app.generatedComponent() as AppComponent
    private val service = Robolectric.buildService(ServerService::class.java)
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java) }
    val activity: MainActivity get() = controller.get()
    private var answered: ShadowActivity.PermissionsRequest? = null
    private var shot: Bitmap? = null
    private var crash: Throwable? = null
    private val onCrash = Thread.UncaughtExceptionHandler { _, e -> crash = e }

    val seen = mutableSetOf<String>()

    fun start(): NasApp = apply {
        AppPageController.anim = false // a new process: no navigation under way, no view model recorded
        RuntimeEnvironment.setQualifiers("w360dp-h780dp") // a phone's screen, on which every page shows whole
        BaseViewModel.clear()
        System.setProperty("nas.cloud.url", "http://127.0.0.1:${cloud?.port ?: freePort()}")
        mapOf("nas.server.host" to "127.0.0.1", "nas.broadcast.group" to "127.0.0.1", "nas.ping.address" to "127.0.0.1")
            .forEach { (k, v) -> if (System.getProperty(k) == null) System.setProperty(k, v) }
        CrashReport.setServerUrl("http://127.0.0.1:${freePort()}/rqd/async") // Bugly's reports: a closed port
        cloud?.start()
        // The app's content providers (its start-up code), as the system installs them.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA).providers
            ?.forEach { Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it) }
        // The phone's shared storage, as the system mounts it.
        mountSharedStorage(app)
        service.create()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ServerService::class.java), service.get().onBind(null))
        controller.setup()
    }

    fun stop() {
        controller.pause().stop().destroy()
        service.destroy()
        cloud?.stop()
    }

    /** Runs the app for [ms] ms, its clock in step with real time (its threads and delays run on that). */
    fun run(ms: Long = 200) {
        repeat((ms / 50).toInt().coerceAtLeast(1)) {
            // A crash ends the run with its exception (in place of Bugly's handler, which ends the process).
            if (Thread.getDefaultUncaughtExceptionHandler() !== onCrash) Thread.setDefaultUncaughtExceptionHandler(onCrash)
            crash?.let { throw it }
            Thread.sleep(40)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The host draws no frames, and Compose lays out what changed only when drawn: lay out as a frame would.
            roots().forEach { it.measureAndLayoutForTest() }
            seen += texts()
            draw()
            answerSystem()
            listOf("同意", "去授权").forEach { if (shown(it)) press(bounds(it).center) }
        }
    }

    /** Runs until [done], for 30 s at most. */
    fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) run()
        assertTrue("waited for $what; screen: ${texts()}", done())
    }

    fun untilShown(text: String) = until(text) { shown(text) }

    private fun answerSystem() {
        val shadow = shadowOf(activity)
        shadow.lastRequestedPermission?.takeIf { it !== answered }?.let { request ->
            answered = request
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        }
        when (shadow.nextStartedActivity?.action ?: return) {
            Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION -> grantAllFilesAccess(app)
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS -> shadowOf(app).grantPermissions(*app.packageManager
                .getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
            else -> return
        }
        controller.pause().resume() // back from the settings page
    }

    private fun draw() {
        val view = activity.window.decorView
        if (screen == null || view.width == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        if (shot?.sameAs(bitmap) == true) return
        shot = bitmap
        screen.parentFile?.mkdirs()
        screen.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun roots() = activity.window.decorView.allViews.filterIsInstance<RootForTest>()

    fun nodes(): List<SemanticsNode> = roots()
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(false) }.toList()

    private fun SemanticsNode.texts(): List<String> = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    fun texts(): List<String> = nodes().flatMap { it.texts() }

    fun shown(text: String) = text in texts()

    fun bounds(text: String) = nodes().last { text in it.texts() }.boundsInWindow

    /** Runs until no page transition is under way (its cover takes taps) and nothing on the screen moves (for 5 s at most). */
    fun settle() {
        until("page transition") { !AppPageController.anim }
        repeat(50) {
            val before = nodes().map { it.boundsInWindow }
            run(100)
            if (nodes().map { it.boundsInWindow } == before) return
        }
    }

    /** Taps the text, or [dx], [dy] dp from its centre, once it stands still, as a finger does. */
    fun tap(text: String, dx: Float = 0f, dy: Float = 0f) {
        settle()
        val density = activity.resources.displayMetrics.density
        press(bounds(text).center + Offset(dx * density, dy * density))
        run(600)
    }

    /** Clicks what is under [at]: the innermost clickable there, else a touch (text that reads its tap offset). */
    private fun press(at: Offset) {
        val clickable = nodes().filter { SemanticsActions.OnClick in it.config && it.boundsInWindow.contains(at) }
            .minByOrNull { it.size.width * it.size.height }
        if (clickable != null) return clickable.config[SemanticsActions.OnClick].action!!().let { }
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, it, at.x, at.y, 0))
        }
    }

    /** Scrolls the page by [px], as a swipe does. */
    fun scroll(px: Float) {
        nodes().first { SemanticsActions.ScrollBy in it.config }.config[SemanticsActions.ScrollBy].action!!(0f, px)
        run(1000)
    }

    /** Types into the text field on top: a native EditText, else a Compose one. */
    fun type(text: String) {
        val field = nodes().lastOrNull { SemanticsActions.SetText in it.config }
        if (field != null) field.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        else activity.window.decorView.allViews.filterIsInstance<EditText>().last().setText(text)
        run(100)
    }
}
