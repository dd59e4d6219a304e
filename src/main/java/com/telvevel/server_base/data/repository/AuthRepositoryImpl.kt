/*
 * Gives access to directory permission records keyed by user and path, passing each call unchanged
 * to the Room auth DAO. Reads are available either as one-shot suspend lists or as a Flow for
 * observers. Adds and deletes accept any number of records as varargs.
 */
package com.telvevel.server_base.data.repository

import com.telvevel.server_base.data.data_source.AppDataBase
import com.telvevel.server_base.domain.repository.AuthRepository
import com.telvevel.server_base.model.DirAuth

import kotlinx.coroutines.flow.Flow

class AuthRepositoryImpl(dataBase: AppDataBase): AuthRepository {
    private val dao =  dataBase.authDao()

    override suspend fun getAllAuth(): List<DirAuth> {
        return dao.getAllAuth()
    }

    /**
     * Not a suspend function, because it only returns the Flow, and the query runs when the Flow
     * is collected.
     */
    override fun getAllAuthFlow(): Flow<List<DirAuth>> {
        return dao.getAllAuthFlow()
    }

    override suspend fun getAuth(userId: String, path: String): DirAuth? {
        return dao.getAuth(userId, path)
    }

    override suspend fun getPathAuth(path: String): List<DirAuth> {
        return dao.getPathAuth(path)
    }

    override suspend fun getUserAuth(userId: String): List<DirAuth> {
        return dao.getUserAuth(userId)
    }

    override suspend fun addAuth(vararg auths: DirAuth) {
        dao.addAuth(*auths)
    }

    override suspend fun deleteAuth(vararg auths: DirAuth) {
        dao.deleteAuth(*auths)
    }
}
