/*
 * Checks a login name and password against the stored user and, on a match, returns a token signed
 * by NasJWT; a missing name or password, or any mismatch, ends in UseCaseException.
 */
package com.telvevel.server_base.domain.user_case.user

import com.telvevel.base.util.encrypt.md5
import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.repository.UserRepository
import com.telvevel.server_base.server.http.auth.NasJWT
import timber.log.Timber

/**
 * Login
 */
class LoginUseCase(
    private val userRepository: UserRepository,
    private val nasJWT: NasJWT
) {

    suspend operator fun invoke(name:String?, pwd:String?): String {
        name ?: throw UseCaseException("用户名不能为空")
        pwd ?: throw UseCaseException("密码不能为空")

        // The password is lowercased before hashing, so "Secret" and "secret" give the same MD5
        // and both match a stored hash of "secret".
        val actPwd = md5(pwd.lowercase())
        val actUser = userRepository.getUser(name)
        Timber.tag("LoginUseCase")
            .d("get user token -> name:$name, admin:${actUser?.isAdmin}")
        if (actUser != null && actPwd == actUser.password) {
            return nasJWT.sign(actUser.account, pwd)
        } else {
            throw UseCaseException("用户名或密码错误")
        }
    }

    fun clearToken(name: String?) {
    }

}
