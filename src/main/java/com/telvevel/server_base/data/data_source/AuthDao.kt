package com.telvevel.server_base.data.data_source

import androidx.room.Dao
import com.telvevel.server_base.model.DirAuth
import kotlinx.coroutines.flow.Flow

/** The `store_auth` table, keyed by user and absolutePath; implemented by app.dao.AuthDaoImpl. */
@Dao
interface AuthDao {
    suspend fun getAllAuth(): List<DirAuth>

    fun getAllAuthFlow(): Flow<List<DirAuth>>

    suspend fun getAuth(userId: String, path: String): DirAuth?

    suspend fun getPathAuth(path: String): List<DirAuth>

    suspend fun getUserAuth(userId: String): List<DirAuth>

    /** Insert or replace. */
    suspend fun addAuth(vararg auths: DirAuth)

    suspend fun deleteAuth(vararg auths: DirAuth)
}
