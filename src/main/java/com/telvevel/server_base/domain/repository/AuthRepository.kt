/*
 * Declares directory permission storage as DirAuth rows, with the same method names and signatures
 * as AuthDao; getAllAuthFlow returns a Flow.
 */
package com.telvevel.server_base.domain.repository

import com.telvevel.server_base.model.DirAuth
import kotlinx.coroutines.flow.Flow

interface AuthRepository {
    suspend fun getAllAuth(): List<DirAuth>

    fun getAllAuthFlow(): Flow<List<DirAuth>>

    suspend fun getAuth(userId: String, path: String): DirAuth?

    suspend fun getPathAuth(path: String): List<DirAuth>

    suspend fun getUserAuth(userId: String): List<DirAuth>

    suspend fun addAuth(vararg auths: DirAuth)

    suspend fun deleteAuth(vararg auths: DirAuth)
}
