/*
 * Suspending lookups of user stores and stored users, either by account or all at once, plus Flow
 * variants of the store lookups.
 */
package com.telvevel.server_base.domain.repository

import com.telvevel.protocol.model.StoreUser
import com.telvevel.server_base.model.UserStore
import kotlinx.coroutines.flow.Flow

interface UserStoreRepository {
    suspend fun getAdminUserStore(): UserStore?

    suspend fun getAllUserStore(): List<UserStore>

    /**
     * Gives one user or null; the overload without an argument lists them all.
     */
    suspend fun getUser(user: String): StoreUser?

    suspend fun getUser(): List<StoreUser>

    suspend fun getUserStore(user: String): UserStore?

    fun getAllUserStoreFlow(): Flow<MutableList<UserStore>>

    fun getUserStoreFlow(user: String): Flow<UserStore?>
}
