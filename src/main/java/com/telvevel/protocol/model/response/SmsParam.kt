/*
 * Gson-mapped SMS request parameters: key, phone number and tn_r, each nullable.
 */
package com.telvevel.protocol.model.response

import com.google.gson.annotations.SerializedName

data class SmsParam(
    @SerializedName("key")
    val key : String?,

    @SerializedName("phone")
    val phone : String? ,

    @SerializedName("tn_r")
    val tn_r : Int?
)
