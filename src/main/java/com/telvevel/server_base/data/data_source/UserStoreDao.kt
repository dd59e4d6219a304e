package com.telvevel.server_base.data.data_source

import androidx.room.Dao
import com.telvevel.protocol.model.StoreUser
import com.telvevel.server_base.model.UserStore
import kotlinx.coroutines.flow.Flow

/** Users of the `user` table as stores; `user` is the account. Implemented by app.dao.UserStoreDaoImpl. */
@Dao
interface UserStoreDao {
    suspend fun getAdminUserStore(): UserStore?

    suspend fun getAllUserStore(): List<UserStore>

    suspend fun getUser(user: String): StoreUser?

    suspend fun getUser(): List<StoreUser>

    suspend fun getUserStore(user: String): UserStore?

    fun getAllUserStoreFlow(): Flow<MutableList<UserStore>>

    fun getUserStoreFlow(user: String): Flow<UserStore?>
}
