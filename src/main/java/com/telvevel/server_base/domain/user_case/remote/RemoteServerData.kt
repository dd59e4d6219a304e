/*
 * Wraps a payload of type T with an Int code and a message string.
 */
package com.telvevel.server_base.domain.user_case.remote

data class RemoteServerData<out T>(
    val code:Int,
    val message: String,
    val data:T
)
