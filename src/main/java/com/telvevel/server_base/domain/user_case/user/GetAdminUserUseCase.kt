/*
 * Exposes the repository's admin-user lookup as a single suspend call.
 */
package com.telvevel.server_base.domain.user_case.user

import com.telvevel.server_base.domain.repository.UserRepository

class GetAdminUserUseCase(
    private val userRepository: UserRepository
) {

    suspend operator fun invoke() = userRepository.getAdminUser()
}
