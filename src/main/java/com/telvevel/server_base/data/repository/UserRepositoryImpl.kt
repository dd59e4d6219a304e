/*
 * Handles user creation and lookups (admin, by name, total count) by forwarding each call directly
 * to the user DAO, which is taken from the database at construction; nothing is cached or checked
 * here.
 */
package com.telvevel.server_base.data.repository

import com.telvevel.protocol.model.StoreUser
import com.telvevel.server_base.data.data_source.AppDataBase
import com.telvevel.server_base.domain.repository.UserRepository

class UserRepositoryImpl(dataBase: AppDataBase) : UserRepository {

    private val userDao = dataBase.userDao()
    /**
     * Returns whatever id the DAO insert reports.
     */
    override suspend fun createUser(user: StoreUser): Long {
        return userDao.insert(user)
    }

    override suspend fun getAdminUser(): StoreUser? {
        return userDao.getAdmin()
    }

    override suspend fun getUser(name: String): StoreUser? {
        return userDao.getUserByName(name)
    }

    override suspend fun getUserCount(): Int {
        return userDao.getUserCount()
    }

}
