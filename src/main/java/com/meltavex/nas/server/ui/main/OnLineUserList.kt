/*
 * Shows the online users on the main screen, falling back to the Instructions content when there
 * are none. OnLineUserList finds a MainViewModel, either by creating one and saving its route in
 * BaseViewModel.record or by resolving it from the back stack entry saved there. It then collects
 * the onLineUser flow from that view model. If the list has entries, it shows a count, a hint line
 * and one UserItem card per user. Each UserItem collects that user's own userStore flow to fill in
 * the avatar, name and account, and shows the login time.
 */
package com.meltavex.nas.server.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import coil.compose.ImagePainter
import coil.compose.LocalImageLoader
import coil.compose.rememberImagePainter
import coil.request.ImageRequest
import com.meltavex.app_ui_base.theme.mainTextColor
import com.meltavex.app_ui_base.theme.secondTextColor
import com.meltavex.app_ui_base.util.getNavController
import com.meltavex.app_ui_base.viewmodel.BaseViewModel
import com.meltavex.nas.server.viewmodel.MainViewModel
import com.telvevel.server_base.domain.model.OnLineUserInfo
import java.io.File

@Composable
fun ColumnScope.OnLineUserList() {
    val navController = getNavController()
    // Reuse the MainViewModel of the screen it was recorded for, or create one here and record it
    val viewModel: MainViewModel? = if (navController == null) null
    else {
        val vmName = MainViewModel::class.java.name
        val recordInfo = BaseViewModel.record[vmName]
        // Requires a current destination with a non-null route; the !! throws otherwise. This
        // route is what gets recorded for later lookups.
        val route = navController.currentBackStackEntry?.destination?.route!!
        if (recordInfo == null) {
            // If creation fails, the result is null and nothing is recorded, so the next
            // composition with no record tries to create it again.
            runCatching { hiltViewModel<MainViewModel>() }.getOrNull()?.also {
                // The record keeps the route and the view model's hashCode, keyed by the class
                // name, so a later call can find the owning screen.
                BaseViewModel.record[vmName] = BaseViewModel.Companion.RecordInfo(route, it.hashCode())
            }
        } else {
            // getBackStackEntry throws when that route is no longer on the back stack; any
            // exception becomes null here.
            val backStackEntry = try {
                navController.getBackStackEntry(recordInfo.screen)
            } catch (e: Exception) {
                null
            }
            // A destroyed entry is treated like a missing one: viewModel ends up null and the
            // empty-state Instructions are shown.
            if (backStackEntry != null && backStackEntry.maxLifecycle != Lifecycle.State.DESTROYED) {
                runCatching { hiltViewModel<MainViewModel>(backStackEntry) }.getOrNull()
            } else null
        }
    }
    // Null when there is no nav controller or no view model could be resolved; both cases fall
    // through to Instructions.
    val users = viewModel?.onLineUser?.collectAsState()?.value
    // An empty list shows Instructions just like a null one does.
    if (users != null && users.isNotEmpty()) {
        // The headline text embeds the list size, so it recomposes whenever the flow emits a list
        // of a different length.
        val userCount = "当前有 ${users.size} 位用户登入私有云"
        Text(
            text = userCount,
            color = mainTextColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = "为保障数据传输稳定，请勿退出本App",
            color = secondTextColor,
            fontSize = 12.sp,
        )
        Spacer(Modifier.height(20.dp))
        // A plain column: MainScreen's column already scrolls, and a lazy list inside it would have
        // no height bound.
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Items are composed in list order without keys, so a change to the list recomposes by
            // position.
            users.forEach {
                UserItem(userInfo = it)
            }
        }
    } else {
        // 空页
        Instructions()
    }

}

@Composable
private fun UserItem(userInfo: OnLineUserInfo) {
    // Modifier order matters: the first padding sits outside the white background and spaces the
    // cards 7dp apart. The later paddings sit inside the card, around its content. Width is held
    // between 400dp and 500dp.
    Row(
        modifier = Modifier
            .sizeIn(minWidth = 400.dp, maxWidth = 500.dp)
            .padding(horizontal = 15.dp, vertical = 3.5.dp)
            .background(Color.White, RoundedCornerShape(5.dp))
            .padding(vertical = 9.dp)
            .padding(start = 16.dp, end = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Starts at null, so the first frame shows the grey circle and "-" placeholders until the
        // store emits.
        val userStore = userInfo.userStore.collectAsState(initial = null)
        val storeUser = userStore.value?.user
        // The grey bordered circle is the visible avatar whenever no image is loaded.
        Box(
            modifier = Modifier
                .background(Color(0xFFD8D8D8), CircleShape)
                .border(1.dp, Color(0xFF979797), shape = CircleShape)
                .size(30.dp)
                .clip(CircleShape)
        ) {
            // The avatar is a path relative to the user's nativeFileRootDir. No avatar value means
            // no Image is composed.
            val avatar = storeUser?.avatar?.let { File(userInfo.nativeFileRootDir, it) }
            if (avatar != null && storeUser != null) {
                // The memory cache key comes from updateTime. A new updateTime forces a reload,
                // while the same value reuses the cached bitmap.
                val request = ImageRequest.Builder(LocalContext.current)
                    .data(avatar)
                    .memoryCacheKey(storeUser.updateTime.toString())
                    .build()
                Image(
                    painter = rememberImagePainter(
                        request,
                        LocalImageLoader.current,
                        ImagePainter.ExecuteCallback.Default
                    ),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                )
            }
        }
        Spacer(Modifier.width(9.dp))
        // weight(1f) lets the name column take the free width, which pushes the login time to the
        // row's end.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            // Falls back from name to account, then to "-" while the store is still null.
            val userName = storeUser?.name ?: storeUser?.account ?: "-"
            Text(
                text = userName,
                color = mainTextColor,
                fontSize = 13.sp,
            )
            Text(
                text = storeUser?.account ?: "-",
                color = secondTextColor,
                fontSize = 12.sp,
            )
        }
        Text(
            text = userInfo.loginTimeFormat,
            color = secondTextColor,
            fontSize = 13.sp,
        )
    }
}
