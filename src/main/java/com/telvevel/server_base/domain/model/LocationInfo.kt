/*
 * Carries a place's country, province, city and district, each possibly null.
 */
package com.telvevel.server_base.domain.model

data class LocationInfo(
    val province: String?,
    val city: String?,
    val country: String?,
    val district: String?
)
