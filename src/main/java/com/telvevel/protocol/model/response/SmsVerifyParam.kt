/*
 * Gson-mapped SMS verification input: the received code and phone number, both nullable.
 */
package com.telvevel.protocol.model.response

import com.google.gson.annotations.SerializedName

data class SmsVerifyParam(
    @SerializedName("code")
    val code : String?,

    @SerializedName("phone")
    val phone : String? ,
)
