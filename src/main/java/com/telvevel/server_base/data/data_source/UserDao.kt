package com.telvevel.server_base.data.data_source

import androidx.room.Dao
import com.telvevel.protocol.model.StoreUser

/** The `user` table; implemented by app.dao.RoomUserDao, which holds the SQL. */
@Dao
interface UserDao {
    /** Inserts or replaces. */
    suspend fun insert(user: StoreUser): Long

    suspend fun delete(user: StoreUser)

    suspend fun getAdmin(): StoreUser?

    /** Matches the account. */
    suspend fun getUserByName(name: String): StoreUser?

    suspend fun getUserCount(): Int

    suspend fun update(user: StoreUser)
}
