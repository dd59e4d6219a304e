/*
 * Describes a logged-in account with its login time, formatted time, file root directory and a
 * UserStore flow.
 */
package com.telvevel.server_base.domain.model

import com.telvevel.server_base.model.UserStore
import java.io.File
import kotlinx.coroutines.flow.Flow

data class OnLineUserInfo(
    val account: String,
    val userStore: Flow<UserStore>,
    val loginTime: Long,
    val loginTimeFormat: String,
    val nativeFileRootDir: File
)
