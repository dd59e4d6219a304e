/*
 * Shows a help and feedback web page in an embedded WebView below a top bar, with back and forward
 * arrows in a bottom bar. The WebView is created once and remembered. Its client intercepts every
 * link, loads it itself and records it in a URL list kept beside the view, not in the WebView's
 * own history. The AndroidView update step seeds that list with a start page built from the
 * nickname and openId. After that, link clicks append to or cut the list, and the arrows step
 * through it with goPage. canGoBack and canGoForward are recomputed after each change from the
 * current URL's position, and they decide whether each arrow is enabled and tinted.
 */
package com.meltavex.app_ui_base.ui.feedback

import android.annotation.SuppressLint
import android.view.ViewGroup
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import com.meltavex.app_ui_base.theme.mainColor
import com.meltavex.app_ui_base.ui.widget.BOTTOM_BAR_HEIGHT
import com.meltavex.app_ui_base.ui.widget.CommonTopBar
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.widget.click
import com.telvevel.base.ui.widget.image.ResImage
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@SuppressLint("SetJavaScriptEnabled")
@Composable
fun FeedBackScreen(
    nick: String? = null,
    openId: String
) {
    val context = LocalContext.current
    // Own history of visited URLs, used by the back/forward buttons below
    val backForwardList = remember { arrayListOf<String>() }
    // Starts empty until update sets it to the start URL. The link handler and goPage find the
    // current page in the list by this URL rather than by a stored index.
    val currentUrl = remember { mutableStateOf("") }
    val canGoBack = remember { mutableStateOf(false) }
    val canGoForward = remember { mutableStateOf(false) }
    // Used by the link handler to run its list changes on the main dispatcher.
    val coroutineScope = rememberCoroutineScope()
    // remember keeps one WebView across recompositions, so the factory below hands back the same
    // instance and the loaded page survives.
    val webView = remember {
        WebView(context).apply {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
            }
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean {
                    // Loading the link here and returning true below stops the WebView from
                    // loading it on its own. Every link click therefore passes through the
                    // bookkeeping that follows.
                    this@apply.loadUrl(url)
                    // Dispatchers.Main posts this block instead of running it inline, so the list
                    // changes happen after the callback has returned.
                    coroutineScope.launch(Dispatchers.Main) {
                        // The start page loaded in update never passes through this callback; update
                        // puts it first in the list. An empty list gives index -1 == lastIndex, and
                        // the URL is simply appended.
                        val index = backForwardList.indexOf(currentUrl.value)
                        // Here the current page is not the last entry, so the user has gone back.
                        // Example: with [A, B, C] and current B, clicking D keeps [A, B] and gives
                        // [A, B, D]. Clicking C leaves the list unchanged and only moves current
                        // to C. If current is missing from a non-empty list, index is -1, and a
                        // new URL replaces the whole list.
                        if (index != backForwardList.lastIndex) {
                            val findIndex = backForwardList.indexOf(url)
                            if (findIndex == -1) {
                                val newList = backForwardList.subList(0, index + 1).toList()
                                backForwardList.run {
                                    clear()
                                    addAll(newList)
                                    add(url)
                                }
                                Timber.tag("WEB_TEST").d(
                                    "在栈内打开新页面($url)，舍弃栈尾\n${backForwardList.joinToString("\n") {
                                        it
                                    }}"
                                )
                            } else {
                                Timber.tag("WEB_TEST").d(
                                    "仍在栈内($url)，不需要处理队列\n${backForwardList.joinToString("\n") {
                                        it
                                    }}"
                                )
                            }
                        } else {
                            // A page seen before moves to the end, so each URL is listed once.
                            backForwardList.remove(url)
                            // Example: with [A, B] and current B, clicking A gives [B, A].
                            backForwardList.add(url)
                            Timber.tag("WEB_TEST").d(
                                "新页面($url)，直接加入栈\n${backForwardList.joinToString("\n") { it }}"
                            )
                        }
                        // The flags follow the new URL's position. With [B, A] and current A,
                        // index 1 gives canGoBack true and canGoForward false.
                        currentUrl.value = url
                        val indexOfUrl = backForwardList.indexOf(currentUrl.value)
                        canGoBack.value = indexOfUrl > 0
                        canGoForward.value =
                            indexOfUrl > -1 && indexOfUrl < backForwardList.lastIndex
                    }
                    return true
                }
            }
        }
    }
    // Steps delta places through the list. getOrNull returns null past either end, so stepping
    // from the first or last entry does nothing. Example: [A, B, C] at C with delta -1 targets
    // index 1, which is B, and both flags become true.
    val goPage = fun(delta: Int) {
        if (delta != 0) {
            backForwardList.indexOf(currentUrl.value).let {
                backForwardList.getOrNull(it + delta)?.let { url ->
                    currentUrl.value = url
                    canGoBack.value = it + delta > 0
                    canGoForward.value =
                        it + delta > -1 && it + delta < backForwardList.lastIndex
                    Timber.tag("WEB_TEST").d(
                        "${if (delta > 0) "前进" else "回退"}到(${it + delta}, $url)," +
                                " 当前栈\n${backForwardList.joinToString("\n") { url -> url }}"
                    )
                    // goPage changes only currentUrl and the flags. It never reorders the list, so
                    // the forward entries stay reachable.
                    webView.loadUrl(url)
                }
            }
        }
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CommonTopBar(title = "帮助与反馈", "取消")
        // Each run of update loads the start page again. The list and currentUrl are seeded only
        // while the list is empty, so later runs leave the recorded history as it is.
        AndroidView(
            factory = { webView },
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            update = {
                it.loadUrl(
                    StringBuilder("https://support.qq.com/products/YOUR_PRODUCT_ID?").apply {
                        // A null nick falls back to a fixed guest name.
                        append("nickname=${nick ?: "游客"}")
                        append("&")
                        append("openid=${openId}")
                        append("&")
                        append("avatar=https://txc.qq.com/static/desktop/img/products/def-product-logo.png")
                    }.toString().also { start ->
                        if (backForwardList.isEmpty()) {
                            backForwardList.add(start)
                            currentUrl.value = start
                        }
                    }
                )
            }
        )
        // Padding comes before height in the chain, so the arrows get the full BOTTOM_BAR_HEIGHT
        // and the navigation bar inset is added on top of it.
        Row(
            modifier = Modifier
                .composed {
                    // composed lets the modifier call the composable rememberInsetsPaddingValues.
                    // The top inset is left out, so the bar clears the navigation bar only at the
                    // sides and bottom.
                    padding(
                        rememberInsetsPaddingValues(
                            insets = LocalWindowInsets.current.navigationBars,
                            applyStart = true,
                            applyTop = false,
                            applyEnd = true,
                            applyBottom = true,
                        )
                    )
                }
                .fillMaxWidth()
                .height(BOTTOM_BAR_HEIGHT),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // The two equal-weight boxes split the bar at its centre. The back arrow sits at the
            // end of the left half and the forward arrow at the start of the right half, each 40dp
            // from the middle.
            Box(
                modifier = Modifier.fillMaxHeight().weight(1f)
            ) {
                // Clicks are enabled only while canGoBack is true, and the tint turns grey
                // whenever it is false.
                ResImage(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 40.dp)
                        .click(
                            enable = canGoBack.value,
                            false
                        ) {
                            goPage(-1)
                        },
                    res = R.drawable.ic_web_arrow_left,
                    contentScale = ContentScale.Fit,
                    if (canGoBack.value) mainColor else Color(0xFFA9A9A9)
                )
            }
            Box(
                modifier = Modifier.fillMaxHeight().weight(1f)
            ) {
                // Mirrors the back arrow, driven by canGoForward and stepping one entry forward.
                ResImage(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 40.dp)
                        .click(
                            enable = canGoForward.value,
                            false
                        ) {
                            goPage(1)
                        },
                    res = R.drawable.ic_web_arrow_right,
                    contentScale = ContentScale.Fit,
                    if (canGoForward.value) mainColor else Color(0xFFA9A9A9)
                )
            }
        }
    }
}
