/*
 * Provides read queries over stored directory authorizations, each passed on to the auth
 * repository: by path, by user, by a user and path pair, and as a flow of the full list.
 */
package com.telvevel.server_base.domain.user_case.file.permission

import com.telvevel.server_base.domain.repository.AuthRepository
import com.telvevel.server_base.model.DirAuth
import kotlinx.coroutines.flow.Flow

class GetAuthUseCase(private val repository: AuthRepository) {
    suspend fun getPathAuth(path: String): List<DirAuth> {
        return repository.getPathAuth(path)
    }

    suspend fun getUserAuth(user: String): List<DirAuth> {
        return repository.getUserAuth(user)
    }

    /**
     * The arguments reach the repository in user, path order, the reverse of this method's own
     * parameters.
     */
    suspend fun getAuth(path: String, user: String): DirAuth? {
        return repository.getAuth(user, path)
    }

    fun getAllAuthFlow(): Flow<List<DirAuth>> {
        return repository.getAllAuthFlow()
    }
}
