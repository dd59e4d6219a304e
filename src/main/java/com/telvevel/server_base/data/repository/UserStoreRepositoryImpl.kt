/*
 * Forwards user-store and user queries straight to the user-store DAO. It offers one-shot suspend
 * reads alongside non-suspending Flow variants, which are returned exactly as the DAO supplies
 * them; nothing is transformed or cached here.
 */
package com.telvevel.server_base.data.repository

import com.telvevel.protocol.model.StoreUser
import com.telvevel.server_base.data.data_source.AppDataBase
import com.telvevel.server_base.domain.repository.UserStoreRepository
import com.telvevel.server_base.model.UserStore
import kotlinx.coroutines.flow.Flow

class UserStoreRepositoryImpl(dataBase: AppDataBase) : UserStoreRepository {
    private val dao = dataBase.userStoreDao()

    override suspend fun getAdminUserStore(): UserStore? {
        return dao.getAdminUserStore()
    }

    override suspend fun getAllUserStore(): List<UserStore> {
        return dao.getAllUserStore()
    }

    override suspend fun getUser(user: String): StoreUser? {
        return dao.getUser(user)
    }

    /**
     * With no name given, this returns the full user list rather than a single user.
     */
    override suspend fun getUser(): List<StoreUser> {
        return dao.getUser()
    }

    override suspend fun getUserStore(user: String): UserStore? {
        return dao.getUserStore(user)
    }

    /**
     * Not suspend, since it only hands back the DAO's Flow; the element type is a MutableList
     * because the DAO declares it that way.
     */
    override fun getAllUserStoreFlow(): Flow<MutableList<UserStore>> {
        return dao.getAllUserStoreFlow()
    }

    override fun getUserStoreFlow(user: String): Flow<UserStore?> {
        return dao.getUserStoreFlow(user)
    }
}
