/*
 * Wraps NavController navigation for Compose screens. navigateTo drops repeat calls for 500 ms,
 * can pop entries, stores Parcelable values in the arguments of the top entry and appends
 * primitive values to the route. The opened screen reads those Parcelables from the previous
 * entry. backWithResult writes values into the previous entry's saved state and then pops, so
 * getResult can read each value once.
 */
package com.meltavex.app_ui_base.util

import android.net.Uri
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import com.meltavex.app_ui_base.ui.ApplicationScreen
import com.meltavex.app_ui_base.viewmodel.BaseViewModel
import com.telvevel.base.ui.widget.navgator.LocalNavigator
import timber.log.Timber
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 获取上个页面传递的命名参数
 */
@Composable
inline fun <reified T : Parcelable> getParamFromLastScreen(key: String): T? {
    // navigateTo stored the Parcelables on this entry before moving on; the result is null when
    // there is no previous entry or no such key.
    val arguments = getNavController()?.previousBackStackEntry?.arguments
    return arguments?.getParcelable(key)
}

/**
 * 获取上个界面返回的结果
 */
inline fun <reified T> getResult(
    controller: NavController?,
    key: String
): T? {
    val savedState = controller?.currentBackStackEntry?.savedStateHandle
    val result = savedState?.getLiveData<T>(key)
    val value = result?.value
    // Clearing the LiveData means a result is read only once; postValue applies the null later on
    // the main thread.
    result?.postValue(null)
    return value
}

/**
 * 获取当前页面
 */
fun getCurrentPage(controller: NavController?): ApplicationScreen? {
    // Compares the current destination's registered route with each screen path exactly; returns
    // null if none match.
    return ApplicationScreen.values()
        .firstOrNull { controller?.currentBackStackEntry?.destination?.route == it.info.path }
}

/**
 * 获取NavController
 */
@Composable
fun getNavController(): NavController? {
    return LocalNavigator.current
}

/**
 * 跳转到指定页面
 * @param controller 导航管理器
 * @param screen 目标页面
 * @param param 携带参数
 * @param dropBefore 是否关闭当前页面
 * @param dropCurrent 是否清空全部页面
 * @param builder 导航参数构建器
 */
fun navigateTo(
    controller: NavController?,
    screen: BaseScreen,
    param: Map<String, Any?> = mapOf(),
    dropBefore: Boolean = false,
    dropCurrent: Boolean = false,
    builder: (NavOptionsBuilder.() -> Unit) = {}
) {
    navigateTo(controller, screen.path, param, dropBefore, dropCurrent, builder)
}

/**
 * 跳转到指定页面
 * @param controller 导航管理器
 * @param route 目标页面路径
 * @param param 携带参数
 * @param dropBefore 是否关闭当前页面
 * @param dropCurrent 是否清空全部页面
 * @param builder 导航参数构建器
 */
fun navigateTo(
    controller: NavController?,
    route: String,
    param: Map<String, Any?> = mapOf(),
    dropBefore: Boolean = false,
    dropCurrent: Boolean = false,
    builder: (NavOptionsBuilder.() -> Unit) = {}
) {
    controller ?: return
    // Calls within 500 ms of an accepted navigation are dropped; a main-scope coroutine clears the
    // flag afterwards.
    if (AppPageController.anim) {
        return
    } else {
        AppPageController.anim = true
        AppPageController.mainScope.launch { delay(500);AppPageController.anim = false }
    }
    val firstEntry = controller.currentBackStack.value.firstOrNull()
    val lastEntry = controller.currentBackStack.value.lastOrNull()
    // drop first entry
    if (dropCurrent && firstEntry != null) {
        BaseViewModel.clear()
        // Popping the bottom entry inclusively empties the whole stack.
        controller.popBackStack(firstEntry.destination.id, true)
    } else if (dropBefore && lastEntry != null) {
        // After this pop the entry below becomes current, so Parcelable params are stored on that
        // entry.
        controller.popBackStack(lastEntry.destination.id, true)
    }
    // 将 Parcelable 参数放入当前页面的 arguments，供目标页面读取
    param.forEach { (k, v) ->
        if (v is Parcelable) {
            (controller.currentBackStackEntry ?: return@forEach).arguments?.putParcelable(k, v)
            return@forEach
        }
    }
    // 基本类型参数拼接到路由中
    val filterParams = if (param.isNullOrEmpty()) null else param
        .filter { it.value is Number || it.value is String || it.value is Boolean }
    // Example: mapOf("id" to 5, "q" to "a b") gives "id=5&q=a%20b"; null values and Parcelable
    // values are left out.
    val routerParam = filterParams?.map { "${it.key}=${Uri.encode(it.value.toString())}" }?.joinToString(separator = "&")
    // 跳转页面
    val routerUrl = if (routerParam == null) route else "$route?$routerParam"
    Timber.tag("NAVGATOR").d("navigate to -> $routerUrl")
    controller.navigate(routerUrl, builder)
}

fun backWithResult(
    controller: NavController?,
    param: Map<String, Any?> = mapOf()
) {
    controller ?: return
    controller.previousBackStackEntry?.savedStateHandle?.let { savedState ->
        param.forEach { (k, v) -> savedState[k] = v }
    }
    // After this pop the previous entry becomes current, which is where getResult reads.
    controller.popBackStack()
}
