/*
 * Stores a directory authorization by passing the given DirAuth directly to the auth repository.
 */
package com.telvevel.server_base.domain.user_case.file.permission

import com.telvevel.server_base.domain.repository.AuthRepository
import com.telvevel.server_base.model.DirAuth

class AddAuthUseCase(private val repository: AuthRepository) {
    suspend operator fun invoke(auth: DirAuth) {
        repository.addAuth(auth)
    }
}
