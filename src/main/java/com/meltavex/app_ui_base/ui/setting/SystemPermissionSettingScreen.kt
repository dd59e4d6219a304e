/*
 * Shows a settings page that lists system permissions the app may use, each row with its current
 * status and a tap that opens the app's permission settings. Four nullable Boolean states hold the
 * statuses. A lifecycle listener rewrites them on every ON_RESUME, and Compose then recomposes the
 * rows from them. Until the first resume the states stay null and the status text is empty. The
 * type argument picks which rows sit between the intro text and the phone-state row.
 */
package com.meltavex.app_ui_base.ui.setting

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import com.meltavex.app_ui_base.theme.secondTextColor
import com.meltavex.app_ui_base.ui.widget.CommonTopBar
import com.meltavex.app_ui_base.ui.widget.item.ItemWithArrow
import com.telvevel.base.util.lifecycle.onEachEvent
import com.telvevel.base.util.permission.launchAppPermissionSetting

@Composable
fun SystemPermissionSettingScreen(type: Int = 0) {
    val context = LocalContext.current
    // Null when the composition's context is not an Activity; the permission checks and the row
    // taps then do nothing useful.
    val activity = context as? Activity

    // Tri-state: null means not checked yet, true means granted, false means not granted; each row
    // maps these to empty, enabled or not-enabled text.
    val writePermission = remember {
        mutableStateOf<Boolean?>(null)
    }
    val mediaPermission  = remember {
        mutableStateOf<Boolean?>(null)
    }
    val imeiPermission = remember {
        mutableStateOf<Boolean?>(null)
    }
    val cameraPermission = remember {
        mutableStateOf<Boolean?>(null)
    }

    // Refresh the permission states every time the screen resumes
    onEachEvent {
        when(it) {
            Lifecycle.Event.ON_RESUME -> {
                // With a null activity the left side is null, and null compared to
                // PERMISSION_GRANTED is false, so the photo row reads as not enabled rather than
                // blank.
                mediaPermission.value = activity?.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED?: false
                // From Android R the storage row reflects all-files access (an app-op the user turns
                // on in the system settings); on older versions it reflects WRITE_EXTERNAL_STORAGE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Unlike the other checks this one does not go through the activity, so it
                    // still gives a real value when activity is null.
                    writePermission.value = Environment.isExternalStorageManager()
                } else {
                    writePermission.value = activity?.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED?: false
                }
                // Feeds the phone-state row, which is built for every type.
                imeiPermission.value = activity?.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED?: false
                // Feeds the camera row, which is only built when type is 1.
                cameraPermission.value = activity?.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED?: false
            }
            else -> {}
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CommonTopBar("系统权限设置")
        Text(
            text = "为了提供更好的使用体验，闲云在部分功能中可能需要向你申请以下系统权限：",
            modifier = Modifier
                .padding(top = 7.dp)
                .padding(horizontal = 25.dp),
            fontSize = 13.sp,
            color = secondTextColor
        )
        // Type 1 shows the photo and camera rows; any other value, including the default 0, shows
        // only the storage row.
        when(type) {
            1 -> {
                Box(modifier = Modifier.padding(top = 15.dp).padding(horizontal = 9.dp)) {
                    ItemWithArrow(
                        title = "访问照片",
                        hint = "帮助你管理照片视频等功能，关闭后将无法访问照片",
                        right = mediaPermission.value?.let {
                            // Example: a granted permission gives true and the enabled label, a
                            // denied one gives false and the not-enabled label; null falls through
                            // to the empty string after the let.
                            if(it) "已开启" else "未开启"
                        } ?: "",
                        onClick = {
                            activity?.launchAppPermissionSetting()
                        }
                    )
                }
                Box(modifier = Modifier.padding(top = 7.dp).padding(horizontal = 9.dp)) {
                    ItemWithArrow(
                        title = "访问相机",
                        hint = "授权通过拍摄、录制等方式收集照片及音视频",
                        right = cameraPermission.value?.let {
                            if(it) "已开启" else "未开启"
                        } ?: "",
                        onClick = {
                            activity?.launchAppPermissionSetting()
                        }
                    )
                }
            }
            else -> {
                // This row shows writePermission, which means all-files access on Android R and
                // above and WRITE_EXTERNAL_STORAGE below that.
                Box(modifier = Modifier.padding(top = 15.dp).padding(horizontal = 9.dp)) {
                    ItemWithArrow(
                        title = "存储空间信息",
                        hint = "帮助你管理照片视频等功能，关闭后将无法访问照片",
                        right = writePermission.value?.let {
                            if(it) "已开启" else "未开启"
                        } ?: "",
                        onClick = {
                            activity?.launchAppPermissionSetting()
                        }
                    )
                }
            }
        }
        // Sits outside the type switch, so it follows whichever rows the switch built.
        Box(modifier = Modifier.padding(top = 7.dp).padding(horizontal = 9.dp)) {
            // Every row here makes the same settings call; a new status appears only once the next
            // ON_RESUME refreshes the states.
            ItemWithArrow(
                title = "读取设备IMS/IMEI号",
                hint = "提升信息推送的相关度和确定安全事件的准确度",
                right = imeiPermission.value?.let {
                    if(it) "已开启" else "未开启"
                } ?: "",
                onClick = {
                    activity?.launchAppPermissionSetting()
                }
            )
        }
    }
}
