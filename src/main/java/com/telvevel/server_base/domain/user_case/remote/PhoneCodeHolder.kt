/*
 * Immutable record pairing a phone with a code string and a Long time.
 */
package com.telvevel.server_base.domain.user_case.remote

data class PhoneCodeHolder(
    val phone:String,
    val code:String,
    val time:Long
)
