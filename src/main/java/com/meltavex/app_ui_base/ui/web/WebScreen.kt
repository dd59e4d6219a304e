/*
 * Shows a web page in a WebView between a top bar and a bottom bar of back and forward arrows, and
 * keeps its own list of visited urls instead of the WebView's history. Link taps go through
 * shouldOverrideUrlLoading, which loads the url and then, on the main dispatcher, updates the
 * list, currentUrl and the two button flags. goPage moves currentUrl by an offset within that list
 * and loads the url it finds. Every step finds the current position with indexOf(currentUrl), so
 * the list is meant to hold each url once.
 */
package com.meltavex.app_ui_base.ui.web

import android.annotation.SuppressLint
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.accompanist.insets.navigationBarsPadding
import com.meltavex.app_ui_base.theme.mainColor
import com.meltavex.app_ui_base.ui.widget.BOTTOM_BAR_HEIGHT
import com.meltavex.app_ui_base.ui.widget.CommonTopBar
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.widget.click
import com.telvevel.base.ui.widget.image.ResImage
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The lint warning is suppressed because the WebView below turns JavaScript on.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebScreen(title: String?, webUrl: String?) {
    val context = LocalContext.current
    // Own history of visited urls, drives the back / forward buttons
    // The start page opens the history.
    val backForwardList = remember { ArrayList<String>().apply { webUrl?.let { add(it) } } }
    // An empty string when webUrl is null, which indexOf then never finds, so both flags stay
    // false.
    var currentUrl by remember { mutableStateOf(webUrl ?: "") }
    var canGoBack by remember { mutableStateOf(false) }
    var canGoForward by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // remember builds one WebView for the screen's lifetime, so its clients keep the same list,
    // scope and state across recompositions.
    val view = remember {
        WebView(context).also {
            it.settings.javaScriptEnabled = true
            it.webChromeClient = object : WebChromeClient() {
                override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                    Timber.tag("APP").d("onConsoleMessage: ${consoleMessage?.message()}")
                    return super.onConsoleMessage(consoleMessage)
                }
            }
            it.webViewClient = object : WebViewClient() {
                // Returning true stops the WebView from navigating by itself; it loads the url
                // here and then records it in the list.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    it.loadUrl(url)
                    scope.launch(Dispatchers.Main) {
                        // Example with list [A, B, C] and current B: index 1 is not lastIndex 2,
                        // so tapping a new D gives [A, B, D]. Tapping C, which is already listed,
                        // leaves the list as it is. If currentUrl is missing, index is -1 and the
                        // list is cut down to just the new url.
                        val index = backForwardList.indexOf(currentUrl)
                        if (index != backForwardList.lastIndex) {
                            if (backForwardList.indexOf(url) == -1) {
                                // Opened a new page from inside the history: drop everything after the current page
                                val list = backForwardList.subList(0, index + 1).toList()
                                backForwardList.clear()
                                backForwardList.addAll(list)
                                backForwardList.add(url)
                                Timber.tag("WEB_TEST")
                                    .d("在栈内打开新页面($url)，舍弃栈尾\n${backForwardList.joinToString("\n") { it }}")
                            } else {
                                Timber.tag("WEB_TEST")
                                    .d("仍在栈内($url)，不需要处理队列\n${backForwardList.joinToString("\n") { it }}")
                            }
                        } else {
                            // A page seen before moves to the end, so each url is listed once.
                            backForwardList.remove(url)
                            backForwardList.add(url)
                            Timber.tag("WEB_TEST")
                                .d("新页面($url)，直接加入栈\n${backForwardList.joinToString("\n") { it }}")
                        }
                        currentUrl = url
                        // Both flags come from the new position: back needs an entry before it,
                        // and forward needs one after it.
                        val newIndex = backForwardList.indexOf(currentUrl)
                        canGoBack = newIndex > 0
                        canGoForward = newIndex > -1 && newIndex < backForwardList.lastIndex
                    }
                    return true
                }
            }
        }
    }
    // Moves through the history by the given offset (negative = back, positive = forward)
    val goPage: (Int) -> Unit = { offset ->
        if (offset != 0) {
            // Example with list [A, B, C] and current B: offset -1 gives index 0 (A), and offset 1
            // gives index 2 (C).
            val index = backForwardList.indexOf(currentUrl) + offset
            // getOrNull ignores steps past either end, so an extra tap does nothing.
            backForwardList.getOrNull(index)?.let { url ->
                currentUrl = url
                canGoBack = index > 0
                canGoForward = index > -1 && index < backForwardList.lastIndex
                Timber.tag("WEB_TEST").d(
                    "${if (offset > 0) "前进" else "回退"}到($index, $url), 当前栈\n" +
                            backForwardList.joinToString("\n") { it }
                )
                // loadUrl called by the app does not go through shouldOverrideUrlLoading, so
                // moving back or forward leaves the list order unchanged.
                view.loadUrl(url)
            }
        }
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CommonTopBar(title = title ?: "", backButtonText = "取消")
        AndroidView(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            factory = {
                view
            }
        ) {
            // The update block loads the starting url, not currentUrl, and loads an empty string
            // when webUrl is null.
            it.loadUrl(webUrl ?: "")
        }

        Row(
            modifier = Modifier
                .navigationBarsPadding()
                .fillMaxWidth()
                .height(BOTTOM_BAR_HEIGHT),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // On the back side the whole left half of the bar takes the tap, and only while
            // canGoBack is true.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
                    .click(canGoBack, false) {
                        goPage(-1)
                    }
            ) {
                ResImage(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 40.dp),
                    res = R.drawable.ic_web_arrow_left,
                    contentScale = ContentScale.Fit,
                    tintColor = if (canGoBack)
                        mainColor
                    else
                        Color(0xFFA9A9A9)
                )
            }

            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
            ) {
                // On the forward side only the arrow image takes the tap, and only while
                // canGoForward is true.
                ResImage(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 40.dp)
                        .click(canGoForward, false) {
                            goPage(1)
                        },
                    res = R.drawable.ic_web_arrow_right,
                    contentScale = ContentScale.Fit,
                    tintColor = if (canGoForward)
                        mainColor
                    else
                        Color(0xFFA9A9A9)
                )
            }
        }
    }

}
