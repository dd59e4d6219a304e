/*
 * Wraps a stored user as an embedded Room entity for queries.
 */
package com.telvevel.server_base.model

import androidx.room.Embedded

import com.telvevel.protocol.model.StoreUser

data class UserStore(
    @Embedded
    val user: StoreUser
)
