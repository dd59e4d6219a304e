/*
 * Gson payload identifying a device; model defaults to the running device's Build.MODEL.
 */
package com.telvevel.server_base.model

import android.os.Build
import com.google.gson.annotations.SerializedName

data class DeviceIdentifyInfo constructor(
    @SerializedName("identity") val identity:String,
    @SerializedName("model") val model : String = Build.MODEL
)
