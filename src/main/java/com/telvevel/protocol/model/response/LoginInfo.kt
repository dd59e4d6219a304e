/*
 * Login reply from the server: a token, whether the account is an admin, and an optional device
 * description.
 */
package com.telvevel.protocol.model.response

import com.google.gson.annotations.SerializedName
import com.telvevel.protocol.model.NasDeviceInfoRemote

data class LoginInfo(
    @SerializedName("token")
    val token: String,
    @SerializedName("isAdmin")
    val isAdmin: Boolean,
    @SerializedName("device")
    val device: NasDeviceInfoRemote?,
)
