package com.telvevel.server_base.domain.user_case.user

import com.telvevel.base.util.encrypt.md5
import com.telvevel.base.util.time.getCurrentTime
import com.telvevel.protocol.model.StoreUser
import com.telvevel.server_base.domain.model.UseCaseException
import com.telvevel.server_base.domain.repository.UserRepository
import logging.Logger2

class RegisterUseCase(
    private val userRepository: UserRepository
) {

    suspend operator fun invoke(
        nickName: String? = null,
        name: String?,
        email: String? = name,
        pwd: String?,
        isAdmin: Boolean = false
    ): StoreUser {
        name ?: throw UseCaseException("用户名不能为空")
        pwd ?: throw UseCaseException("密码不能为空")
        val md5Pwd = md5(pwd)
        val createTime = getCurrentTime()
        val registerUser = StoreUser(
            email = email,
            nickName = nickName,
            account = name,
            password = md5Pwd,
            isAdmin = isAdmin,
            createTime = createTime,
            updateTime = getCurrentTime()
        )
        val uid = userRepository.createUser(registerUser)

        Logger2.tag("RegisterUseCase").log("register user(id:$uid) -> name:$name, admin:$isAdmin")

        return registerUser.copy(id = uid)
    }
}
