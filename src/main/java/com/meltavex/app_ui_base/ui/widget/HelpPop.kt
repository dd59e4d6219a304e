/*
 * Shows a top-right popup menu over the screen while a caller-owned MutableState<Boolean> is true,
 * and hides it when that state is set back to false. A tap on the full-screen backdrop clears the
 * flag, and so does every menu item before it runs its own action. The client variant forwards two
 * items to caller callbacks and opens help and group pages with a login=false argument. The server
 * variant only navigates: to help, group and extra-settings pages, with no arguments. PopItem
 * draws each icon-and-title row and passes its suspend click lambda straight to the click
 * modifier.
 */
package com.meltavex.app_ui_base.ui.widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.accompanist.insets.statusBarsPadding
import com.meltavex.app_ui_base.theme.mainTextColor
import com.meltavex.app_ui_base.ui.ApplicationScreen
import com.meltavex.app_ui_base.util.getNavController
import com.meltavex.app_ui_base.util.navigateTo
import com.snowskunk.nas.server.R
import com.telvevel.base.ui.widget.click
import com.telvevel.base.ui.widget.image.ResImage

import kotlinx.coroutines.CoroutineScope

/**
 * Each item's action runs inside PopItem's suspend lambda, so the suspend addClick can be called
 * there directly, and the plain createClick is just called.
 */
@Composable
fun HelpPopInClient(flagState: MutableState<Boolean>, createClick: () -> Unit, addClick: suspend () -> Unit) {
    // When the flag is false, nothing is composed, so the menu only reappears after the caller
    // sets the flag to true again.
    if (flagState.value.not()) return
    // Fills the screen below the status bar, so a tap on this backdrop closes the menu.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .click(throttle = false) {
                flagState.value = false
            },
    ) {
        // Anchored at the top end, 50dp below the status-bar padding and 10dp from the edge, with
        // a fixed width of 124dp.
        Card(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 50.dp, end = 10.dp)
                .width(124.dp),
            elevation = 5.dp
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
                // Fetched during composition so that the click lambdas, which run later, can
                // navigate with it.
                val controller = getNavController()
                PopItem("创建闲云", R.drawable.ic_add_1) {
                    // The flag is cleared before the action, so the menu is gone on the next
                    // recomposition whatever the action does.
                    flagState.value = false
                    createClick()
                }
                PopItem("添加闲云", R.drawable.ic_add_2) {
                    flagState.value = false
                    addClick()
                }
                PopItem("使用帮助", R.drawable.ic_help) {
                    flagState.value = false
                    // The client opens these pages with login=false; the server variant below
                    // passes no argument map.
                    navigateTo(controller, ApplicationScreen.PAGE_FEED_BACK.info, mapOf("login" to false))
                }
                PopItem("官方群聊", R.drawable.ic_official_group) {
                    flagState.value = false
                    navigateTo(controller, ApplicationScreen.PAGE_OFFICIAL_GROUP.info, mapOf("login" to false))
                }
            }
        }
    }
}

@Composable
fun HelpPopInServer(flagState: MutableState<Boolean>) {
    if (flagState.value.not()) return

    Box(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .click(throttle = false) {
                flagState.value = false
            },
    ) {
        Card(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 50.dp, end = 10.dp)
                .width(124.dp),
            elevation = 5.dp
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
                // Same layout as the client menu, but with a settings entry instead of the two
                // callback items.
                val controller = getNavController()
                PopItem("使用帮助", R.drawable.ic_help) {
                    flagState.value = false
                    navigateTo(controller, ApplicationScreen.PAGE_FEED_BACK.info)
                }
                PopItem("官方群聊", R.drawable.ic_official_group) {
                    flagState.value = false
                    navigateTo(controller, ApplicationScreen.PAGE_OFFICIAL_GROUP.info)
                }
                PopItem("更多设置", R.drawable.ic_setting) {
                    flagState.value = false
                    navigateTo(controller, ApplicationScreen.EXTRA_SETTING.info)
                }
            }
        }
    }
}

/**
 * The click modifier is applied before padding, so the whole 36dp-high row, padding included,
 * takes the tap.
 */
@Composable
private fun PopItem(title: String, icon: Int, onClick: suspend CoroutineScope.() -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(36.dp)
            .click(throttle = false, onClick = onClick)
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // FillHeight keeps the icon 20dp tall and scales its width to match.
        ResImage(
            modifier = Modifier
                .height(20.dp),
            res = icon,
            contentScale = ContentScale.FillHeight
        )
        // SpaceBetween pushes the icon to the left edge and this title to the right.
        Text(text = title, color = mainTextColor, fontSize = 13.sp)
    }
}
