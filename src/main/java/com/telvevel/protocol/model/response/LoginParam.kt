/*
 * Login request body with a nullable user, password, phone and code, plus a requestWhileFailed
 * flag that defaults to false.
 */
package com.telvevel.protocol.model.response

import com.google.gson.annotations.SerializedName

data class LoginParam(
    @SerializedName("user") val user: String?,
    @SerializedName("password") val password: String?,
    @SerializedName("requestWhileFailed") val requestWhileFailed: Boolean? = false,
    @SerializedName("phone") val phone: String?,
    @SerializedName("code") val code: String?,
)
