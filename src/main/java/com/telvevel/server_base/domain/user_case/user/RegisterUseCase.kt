/*
 * Builds a StoreUser from registration input, hashes its password, stores it through
 * UserRepository and returns the record with the id the repository assigned.
 */
package com.telvevel.server_base.domain.user_case.user

import com.telvevel.base.util.encrypt.md5
import com.telvevel.base.util.time.getCurrentTime
import com.telvevel.protocol.model.StoreUser
import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.repository.UserRepository
import timber.log.Timber

class RegisterUseCase(
    private val userRepository: UserRepository
) {

    /**
     * When name is omitted it defaults to account, so a call with only account and password stores
     * the account as the display name.
     */
    suspend operator fun invoke(
        phone: String? = null,
        account: String?,
        name: String? = account,
        password: String?,
        isAdmin: Boolean = false
    ): StoreUser {
        account ?: throw UseCaseException("用户名不能为空")
        password ?: throw UseCaseException("密码不能为空")
        // The password is hashed exactly as given, with no case folding at this step.
        val md5Pwd = md5(password)
        val createTime = getCurrentTime()
        val registerUser = StoreUser(
            name = name,
            phone = phone,
            account = account,
            password = md5Pwd,
            isAdmin = isAdmin,
            createTime = createTime,
            updateTime = getCurrentTime()
        )
        val uid = userRepository.createUser(registerUser)

        Timber.tag("RegisterUseCase").d("register user(id:$uid) -> name:$account, admin:$isAdmin")

        // registerUser itself holds no id, so the returned copy carries the uid from createUser.
        return registerUser.copy(id = uid)
    }
}
