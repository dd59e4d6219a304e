package com.meltavex.app_ui_base

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.lifecycleScope
import com.sun.net.httpserver.HttpServer
import com.telvevel.base.ComposeHost
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.launch
import org.robolectric.Robolectric

/** Test helpers over [ComposeHost]: icon buttons, coroutines started in the activity, waiting. */
class Pending<T> {
    var done = false
    var value: T? = null
}

/**
 * [content] with [graph] as its context, as the app's Hilt activity would be: common() gets its
 * GlobalViewModel from it, and the dialogs and back presses go to it.
 */
@Composable
fun WithGraph(graph: Activity, content: @Composable () -> Unit) =
    CompositionLocalProvider(LocalContext provides graph, content = content)

fun graphActivity(): GraphActivity = Robolectric.buildActivity(GraphActivity::class.java).create().get()

/** Runs [block] in the activity's scope, as a click handler would. */
fun <T> ComposeHost.start(block: suspend () -> T?): Pending<T> =
    Pending<T>().also { p -> activity.lifecycleScope.launch { p.value = block(); p.done = true }; idle() }

/** Clickable nodes that show no text (icons and scrims), in tree order. */
fun ComposeHost.icons(): List<SemanticsNode> = nodes().filter {
    SemanticsActions.OnClick in it.config && it.config.getOrNull(SemanticsProperties.Text) == null
}

/** The smallest text-less clickable, e.g. a dialog's close icon. */
fun ComposeHost.smallestIcon(): SemanticsNode = icons().minBy { it.size.width * it.size.height }

fun ComposeHost.tap(node: SemanticsNode) {
    node.config[SemanticsActions.OnClick].action!!()
    idle(100)
}

/** Idles the main looper while other threads work, until [done] or about 5 s. */
fun ComposeHost.waitFor(done: () -> Boolean) {
    for (i in 0 until 100) {
        if (done()) return
        Thread.sleep(50)
        idle(50)
    }
    check(done()) { "condition not met in time" }
}

/** A loopback HTTP server that answers every path with the placeholder QR picture; [hits] counts requests. */
class ImageServer {
    var hits = 0
    private val png = File("src/main/res/drawable/qr_code_nas.png").readBytes()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            hits++
            ex.responseHeaders.add("Content-Type", "image/png")
            ex.sendResponseHeaders(200, png.size.toLong())
            ex.responseBody.use { it.write(png) }
        }
        start()
    }
    val url get() = "http://127.0.0.1:${server.address.port}/qr.png"
    fun stop() = server.stop(0)
}
