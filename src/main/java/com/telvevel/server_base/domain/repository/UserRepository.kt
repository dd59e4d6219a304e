package com.telvevel.server_base.domain.repository

import com.telvevel.protocol.model.StoreUser

interface UserRepository {
    /** Inserts or replaces, so it also updates a stored user. */
    suspend fun createUser(user: StoreUser): Long

    suspend fun getAdminUser(): StoreUser?

    suspend fun getUser(name: String): StoreUser?

    suspend fun getUserCount(): Int
}
