/*
 * Gson maps an IP location lookup's JSON reply onto these nullable fields, so keys absent from the
 * reply stay null.
 */
package com.telvevel.server_base.domain.model

import com.google.gson.annotations.SerializedName

/**
 * The ip property binds the capitalised JSON key "Ip", unlike the other lower-case keys.
 */
data class AMapLocationResponse(
    @SerializedName("status") val status: Int?,
    @SerializedName("info") val info: String?,
    @SerializedName("infocode") val infocode: Int?,
    @SerializedName("country") val country: String?,
    @SerializedName("province") val province: String?,
    @SerializedName("city") val city: String?,
    @SerializedName("district") val district: String?,
    @SerializedName("isp") val isp: String?,
    @SerializedName("location") val location: String?,
    @SerializedName("Ip") val ip: String?,
)
