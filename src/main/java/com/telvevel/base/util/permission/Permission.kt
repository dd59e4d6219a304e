package com.telvevel.base.util.permission

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import com.telvevel.base.util.result.startForResult

/** Asks for the permissions at once; the map holds each one's grant. */
suspend fun requestPermissions(activity: Activity, vararg permissions: String): Map<String, Boolean> =
    activity.startForResult(arrayOf(*permissions), ActivityResultContracts.RequestMultiplePermissions())

/** Opens the system settings page of this app, where its permissions are granted. */
fun Activity.launchAppPermissionSetting() {
    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
}
